#!/usr/bin/env python3
"""Writes the game's placeholder resources into src/main/resources: GameAnis.ani (the layout that
SpriteSheet.load reads), one flat PNG rectangle per image it names, the splash and background
PNGs, silent MIDI files, and the five level data files (.eld, the layout AnimationResource reads).
Run from the project root: python3 tools/make_resources.py. The build does not run it."""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
PALETTE = [(200, 60, 60), (60, 160, 60), (60, 90, 200), (220, 180, 40), (170, 70, 190),
           (40, 180, 190), (230, 120, 40), (120, 120, 120), (150, 100, 60), (240, 150, 170)]


def png(path, w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    def chunk(tag, data):
        return struct.pack(">I", len(data)) + tag + data + struct.pack(">I", zlib.crc32(tag + data))
    with open(path, "wb") as f:
        f.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
                + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


# ---------------------------------------------------------------- GameAnis.ani
images = {}      # (w, h, rgb) -> image id
groups = []      # frame groups: lists of (image id, x, y)
sequences = {}   # sequence id -> list of (group index, duration)


def image(w, h, rgb):
    return images.setdefault((w, h, tuple(rgb)), len(images))


def seq(sid, frames, duration=0):
    """frames: one list of cells (w, h, x, y, rgb) per frame."""
    refs = []
    for cells in frames:
        groups.append([(image(w, h, rgb), x, y) for (w, h, x, y, rgb) in cells])
        refs.append((len(groups) - 1, duration))
    sequences[sid] = refs


def shade(i):
    return PALETTE[i % len(PALETTE)] if i < len(PALETTE) else tuple((c + 37 * i) % 200 + 40 for c in PALETTE[i % 10])


def centred(sid, n, w, h, duration=0, colours=None):
    seq(sid, [[(w, h, -(w // 2), -(h // 2), (colours or shade)(i))] for i in range(n)], duration)


def topleft(sid, n, w, h, duration=0, colours=None):
    seq(sid, [[(w, h, 0, 0, (colours or shade)(i))] for i in range(n)], duration)


def border(sid, rgb):
    # frames 0..8 of a 3x3 border: corners sit outside the rectangle's corners, edges along it
    offsets = [(-8, -8), (0, 0), (0, -8), (0, 0), (0, 0), (0, 0), (-8, 0), (0, 0), (0, 0)]
    seq(sid, [[(8, 8, x, y, rgb)] for (x, y) in offsets])


def one(rgb):
    return lambda i: rgb


# mini game 0 parts (top-left anchored: StageScene places them inside their areas)
topleft(0, 6, 20, 20)
topleft(1, 7, 24, 16)
for sid in (2, 3, 4):
    topleft(sid, 7, 18, 18)
for sid in (6, 7):
    topleft(sid, 27, 24, 18)
topleft(8, 10, 5, 7, colours=one((255, 255, 255)))
topleft(46, 1, 24, 20)
# round screen
border(10, (90, 90, 160))
border(11, (230, 60, 60))
seq(12, [[(40, 12, 0, 0, (80, 80, 80))], [(240, 20, 0, 0, (60, 40, 20))], [(10, 10, 0, 0, (0, 0, 0))],
         [(10, 10, 0, 0, (0, 0, 0))], [(240, 55, 0, 0, (60, 40, 20))]]
    + [[(10, 10, 0, 0, (0, 0, 0))]] * 5 + [[(9, 9, 0, 0, (220, 200, 60))]])
seq(13, [[(10, 10, 0, -10, (240, 240, 0))]])
topleft(14, 10, 7, 10, colours=one((255, 255, 255)))
topleft(44, 10, 7, 10, colours=one((255, 255, 255)))
centred(15, 6, 8, 8, 1, one((255, 0, 0)))
topleft(16, 4, 20, 20, 2, one((0, 220, 0)))
centred(42, 4, 10, 10, 1, one((255, 120, 0)))
centred(43, 4, 10, 10, 1, one((255, 200, 0)))
topleft(45, 4, 10, 10, 2, one((0, 200, 0)))
centred(67, 1, 200, 30, colours=one((230, 230, 200)))
for sid in (68, 86, 180, 181, 182):
    topleft(sid, 1, 60, 30, colours=one((120, 60, 40)))
for sid in (143, 144, 145, 146, 147):
    topleft(sid, 1, 240, 4, colours=one((200, 160, 60)))
for sid in (165, 167, 168, 169, 170, 171):
    seq(sid, [[(10 + 10 * i, 8, 8, 40, (200, 200, 100))] for i in range(6)])
centred(172, 6, 100, 40, 3, one((0, 180, 0)))
centred(173, 6, 100, 40, 3, one((180, 0, 0)))
centred(179, 2, 120, 80, 2, one((60, 60, 100)))
centred(184, 4, 40, 40, 0)
border(185, (200, 170, 60))
# mini game 1 pieces (centred: LevelScreen puts them on cell centres)
for sid in (17, 18, 19, 20, 26, 27, 175, 176):
    centred(sid, 12, 16, 16)
seq(25, [[(12, 8, -6, -4, shade(i))] for i in range(8)] + [[(20, 20, -10, -10, (250, 250, 250))]])
for n, sid in enumerate((21, 22, 23)):
    topleft(sid, 2, 20, 20, colours=one(PALETTE[n]))
centred(85, 4, 16, 6, colours=one((40, 40, 40)))
# mini game 2 pictures
for sid in range(47, 55):
    centred(sid, 4, 40, 40)
for sid in list(range(55, 67)) + list(range(69, 85)):
    centred(sid, 8, 40, 40)
centred(166, 1, 60, 30)
# dice players, by the frames their codes reach
for sid, n in ((28, 38), (31, 20), (32, 16), (33, 22), (34, 21), (35, 12), (36, 19), (37, 25),
               (38, 12), (39, 16), (40, 16), (41, 15), (88, 18)):
    centred(sid, n, 12, 12)
for sid, n in ((29, 9), (30, 3), (87, 25)):
    topleft(sid, n, 14, 14)
topleft(89, 7, 8, 8)
# mini game 4 pieces: frames 0..7 the target's slots, 8..15 the candidates, 16 the outline
def slot_cell(s):
    return (30, 30, -60 + (s % 4) * 30, -30 + (s // 4) * 30, shade(s))
for sid in range(107, 125):
    seq(sid, [[slot_cell(s)] for s in range(8)] + [[(30, 30, -15, -15, shade(s))] for s in range(8)]
        + [[(120, 2, -60, 31, (0, 0, 0))]])
for sid in range(125, 143):
    frames = []
    for s in range(8):
        frames.append([slot_cell(t) for t in range(8) if t != s])
        frames.append([(30, 30, 0, 0, shade(s))])
    seq(sid, frames + [[(4, 4, 0, 0, (0, 0, 0))]])
# mini game 5 pictures
for sid in range(188, 195):
    centred(sid, 4, 24, 24)
# menus and dialogs
centred(178, 1, 220, 300, colours=one((40, 30, 60)))
topleft(195, 1, 30, 14, colours=one((200, 200, 200)))
seq(94, [[(16, 16, -106 + 42 * i, 70, (255, 255, 0))] for i in range(5)])
centred(100, 4, 12, 12, 3, one((255, 255, 255)))
centred(93, 1, 240, 320, colours=one((30, 60, 90)))
seq(101, [[(120, 16, -60, -150, (200, 200, 200))]])
for i, sid in enumerate((103, 102, 105, 104, 106)):
    seq(sid, [[(30, 30, -105 + 42 * i, 40, (90, 90, 90))], [(30, 30, -105 + 42 * i, 40, (240, 200, 60))]])
centred(174, 2, 60, 10, 0, one((160, 160, 220)))
for sid in range(95, 100):
    seq(sid, [[(120, 80, -60, -110, shade(sid))]])
centred(148, 2, 240, 320, 5, lambda i: (30 + 10 * i, 20, 40))
seq(164, [[(120, 24, -60, 80, shade(i) if i < 6 else (70, 70, 70))] for i in range(7)])
for sid in (91, 92, 149, 150, 151, 152, 153, 154, 155, 187, 156):
    centred(sid, 2, 60, 100, 0, lambda i, s=sid: shade(s + i))
for i, sid in enumerate(range(159, 164)):
    seq(sid, [[(12 + 2 * f, 12 + 2 * f, -86 + 40 * i, -140, (255, 230, 0))] for f in range(4)], 2)
centred(157, 1, 100, 20, colours=one((250, 200, 0)))
centred(158, 4, 40, 40, 2, one((250, 120, 0)))
seq(186, [[(40, 40, 40, -60, shade(i))] for i in range(15)])
for sid in range(196):
    if sid not in sequences:          # ids that no caller builds
        topleft(sid, 1, 4, 4)


def write_ani():
    out = bytearray(b"GAMEANIS")
    out += struct.pack(">hhhh", len(groups), len(sequences), len(images), 0)
    for cells in groups:
        out += struct.pack(">h", len(cells))
        for (img, x, y) in cells:
            out += struct.pack(">hBBhh", img, 0, 0, x, y)
    for sid in range(len(sequences)):
        out += struct.pack(">h", len(sequences[sid]))
        for (grp, dur) in sequences[sid]:
            out += struct.pack(">hh", grp, dur)
    out += b"\0" * (4 * len(images))
    for _ in images:                  # one cell per image: no rectangle chunk follows
        out += b"\0" * 10 + struct.pack(">h", 1) + b"\0" * 4
    open(os.path.join(OUT, "GameAnis.ani"), "wb").write(bytes(out))
    for (w, h, rgb), img in images.items():
        png(os.path.join(OUT, "%d.png" % img), w, h, rgb)


# ---------------------------------------------------------------- level data (.eld)
class Table:
    def __init__(self, book):
        self.book, self.pos, self.extra = book, [], {}
        book.append(self)

    def put(self, key, kind, value):
        if key > 0:
            self.pos += [(0, 0)] * (key - len(self.pos))
            self.pos[key - 1] = (kind, value)
        else:
            self.extra[-key] = (kind, value)
        return self

    def value(self, key, v):
        return self.put(key, 1, v)

    def child(self, key, table=None):
        table = table or Table(self.book)
        self.put(key, 3, self.book.index(table))
        return table

    def values(self, key, items):
        child = self.child(key)
        for i, v in enumerate(items):
            child.value(i + 1, v)
        return child


def entry(kind, value):
    return (kind << 30) | (value & 0x3FFFFFFF)


def write_eld(name, book):
    out = bytearray(bytes(b & 0xFF for b in (-37, 13, 59, -49, 103, -104, 74, -46)))
    out += b"STRS" + struct.pack("<i", 0) + b"TABL" + struct.pack("<i", len(book))
    for t in book:
        out += struct.pack("<i", len(t.pos)) + b"".join(struct.pack("<I", entry(*e)) for e in t.pos)
        lo = min(t.extra) if t.extra else 0
        hi = max(t.extra) if t.extra else 0
        out += struct.pack("<ii", lo, hi)
        out += b"".join(struct.pack("<I", entry(*t.extra.get(k, (0, 0)))) for k in range(lo, hi + 1))
    open(os.path.join(OUT, name), "wb").write(bytes(out))


def big_number():
    book = []
    root = Table(book)
    kinds = {0: 1, -1: 2, -2: 3, -3: 4, -4: 5, -5: 6, -11: 7, -12: 8, -13: 9}
    for key, v in kinds.items():
        root.value(key, v)
    levels = root.child(-6)
    order = [-2, -1, -3, 0, -5, -11, -4, -12, -13]
    for lid in range(1, 26):
        t = levels.child(lid)
        present = order[:min(len(order), 1 + lid // 3)]
        t.values(-7, [kinds[k] for k in present])
        t.value(-8, 1 + (0 if lid <= 3 else 7 if lid <= 7 else 3 if lid <= 12 else 1 if lid % 2 else 8))
        t.values(-9, [1, 5 + 4 * lid])
        t.values(-10, [1 if lid < 20 else 2, 1 + min(2, (lid - 1) // 5)])
    write_eld("BigNumber.eld", book)


def more_or_less():
    book = []
    root = Table(book)
    kinds = {-3: 1, -8: 2, -18: 3, 0: 4, -2: 5, -10: 6, -20: 7, -6: 8, -7: 9, -5: 10}
    tags = {-1: 101, -4: 102, -19: 103}
    for key, v in list(kinds.items()) + list(tags.items()):
        root.value(key, v)
    levels = root.child(-11)
    order = [-8, -10, -3, -18, -20, -6, 0, -2, -7, -5]
    for lid in range(1, 26):
        t = levels.child(lid)
        stage, step = (lid - 1) // 5, (lid - 1) % 5
        present = [order[(lid + i) % len(order)] for i in range(2 + stage)]
        if lid % 5 == 3:
            present = [-3, -18]           # the grouped layouts of stone and ring
        t.values(-12, [kinds[k] for k in present])
        grouped = lid % 5 == 3
        th = 0 if grouped else min(3, stage // 2 + step // 3)
        t.value(-13, 1 if grouped else 0).value(-14, th)
        # a grouped layout needs six stones (three pairs); a panel row holds 24 sprites, one of
        # them the pair's centre piece
        low = 6 if grouped else 3 + stage // 2
        high = min(23 // (th + 1), 4 + stage + step + (6 if grouped else 0))
        t.value(-15, low).value(-17, max(low, high))
        tag = [0, tags[-1], tags[-4], tags[-19], 0][step]
        t.values(-16, [tag, tags[-4] if stage >= 3 and tag != tags[-4] else 0])
    write_eld("more_or_less.eld", book)


def shape_turn():
    book = []
    root = Table(book)
    kinds = [-11, -39, -51, -44, -12, -13, -71, -47, -21, 0, -23, -38, -54, -46]
    for n, key in enumerate(kinds):
        root.value(key, n + 1)
    root.values(-73, [45, 52])
    root.values(-18, [46, 50])
    root.values(-32, [53, 38, 39, 40])
    root.values(-49, [41, 42, 43, 44, 47, 48, 49, 51])
    levels = root.child(-74)
    for lid in range(1, 26):
        t = levels.child(lid)
        allowed = [kinds[(lid * 3 + i) % len(kinds)] for i in range(2 + lid // 8)]
        t.values(-76, [kinds.index(k) + 1 for k in allowed])
        t.value(-75, 2 if lid <= 10 else 4)
        turns = t.child(-77)
        if lid % 2:
            turns.values(-78, [90, 180])
        else:
            turns.values(-79, [0, 90, 180, -90] if lid > 5 else [0, 180])
    dice = root.child(-81)
    mode0 = [45, 52, 46, 50, 53, 38, 39, 40, 41, 42, 43, 44, 47, 48, 49, 51]
    kind1, kind2 = [23, 28, 29, 34, 37], [24, 25, 26, 27, 30, 31, 32, 33, 35, 36]
    for lid in range(1, 26):
        t = dice.child(lid)
        mode = [0, 1, 2][(lid - 1) % 3]
        four = lid > 12
        if mode == 0:
            codes, per, extra = [mode0[((lid - 1) // 3 * 6 + i) % 16] for i in range(6)], 1, 1
        elif mode == 1:
            codes, per, extra = kind1 + kind2, 2 if lid < 5 else 3 if lid < 15 else 4, 0
            four = four and per > 2
        else:
            codes, per, extra = list(range(23)) + kind1 + kind2, 3 if four else 4, 2
        t.values(-82, codes)
        t.value(-83, 2 if four else 8)
        t.values(-86, [mode])
        t.value(-85, per).value(-84, extra)
        t.values(-88, [0])
        t.values(-87, [lid % 2])
    write_eld("shape_turn.eld", book)


def missing_piece():
    book = []
    root = Table(book)
    turn_ids = [-63, -2, -25, -7, -4, -12, -62, -11, -32, -73, -40, -64, -53, -1, -77, -3, -45, -35]
    colour_ids = [-13, -16, -52, -41, -30, -55, -6, -42, -76, -9, -47, -28, -61, -22, -68, -19, -56, -43]
    for piece, key in enumerate(turn_ids):
        t = root.child(key)
        for s in range(8):
            t.child(s + 1).value(1, s).value(2, (piece + s) % 2).value(3, (piece * 3 + s) % 4)
    for piece, key in enumerate(colour_ids):
        root.values(key, [60 + 10 * piece, 220 - 8 * piece, 120 + 5 * piece])
    levels = root.child(-48)
    for lid in range(1, 26):
        t = levels.child(lid)
        small = lid > 5
        t.values(-50, [(lid + i) % 18 + (0 if small else 18) for i in range(3)])
        t.value(-49, 2 if lid <= 10 or lid % 5 == 1 else 4)
        t.values(-51, [0 if lid > 15 and lid % 5 != 0 else 1])
    write_eld("missing_piece.eld", book)


def sound_pattern():
    book = []
    root = Table(book)
    levels = root.child(0)
    for lid in range(1, 26):
        stage = (lid - 1) // 5
        t = levels.child(lid)
        t.value(-2, 2 if lid <= 10 else 3).value(-4, 2 if lid <= 5 else 3)
        t.value(-3, 3 + stage // 2 + (lid - 1) % 5 // 3).value(-1, min(2, stage) if lid % 5 else 0)
    write_eld("sound_pattern.eld", book)


def silent_midi(path):
    track = b"\x00\xff\x51\x03\x07\xa1\x20" + b"\x83\x00\xff\x2f\x00"   # tempo, then 384 ticks of rest
    data = b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96) + b"MTrk" + struct.pack(">I", len(track)) + track
    open(path, "wb").write(data)


if __name__ == "__main__":
    write_ani()
    png(os.path.join(OUT, "lingdong_cmcc_60.png"), 120, 60, (230, 230, 230))
    png(os.path.join(OUT, "br.png"), 200, 100, (90, 90, 90))
    png(os.path.join(OUT, "enorbus.png"), 160, 80, (220, 220, 220))
    png(os.path.join(OUT, "TempComBg.png"), 240, 130, (245, 240, 220))
    for name in ["main_menu_music", "cha_dialog", "all_level_up"] + [str(n) for n in (0, 2, 3, 16, 17, 18)] \
            + [str(n) for n in range(5, 14)]:
        silent_midi(os.path.join(OUT, "sound", name + ".mid"))
    big_number(); more_or_less(); shape_turn(); missing_piece(); sound_pattern()
