import org.junit.Test;
import javax.microedition.lcdui.*;

public class StressTest {
    @Test
    public void allLevels() throws Exception {
        GameDriver d = new GameDriver();
        Graphics g = Image.createImage(240, 320).getGraphics();
        for (int level = 1; level <= 25; level++) {
            GameScreen w = new GameScreen();
            for (int s = 16; s < 34; s++) w.loadStage(s, 16);
            w.setLayer0(MainCanvas.animLoader.buildSprite(167));
            w.setFrameOverlay(MainCanvas.animLoader.buildSprite(147));
            SceneHandler[] a = { new StageScene(), new LevelScreen(), new ShapePuzzleScreen(), new DiceLayout(), new PieceAnimator(), new SoundPatternGame() };
            a[0].canEnter(w); a[1].canEnter(w); a[2].canEnter(w);
            a[3].canUse(w, ((ShapePuzzleScreen) a[2]).getShapeData());
            a[4].canEnter(w); a[5].canEnter(w);
            a[0].onTick(level); a[1].onTick(level); a[2].onChild(a[3], level); a[3].onTick(level); a[4].onTick(level); a[5].onTick(level);
            for (int actor = 0; actor < 6; actor++) {
                for (int rep = 0; rep < 150; rep++) {
                    final int fa = actor, fl = level;
                    final Throwable[] err = {null};
                    Thread t = new Thread() { public void run() { try {
                        w.setDirectDraw(fa == 1);
                        if (fa == 2) a[2].onEventFrom(fl, w, a[3]); else a[fa].onEvent(fl, w);
                        w.startGame(fa == 3);
                        GameDriver.set(w, "phase", new Short((short) 1));
                        w.render(g);
                    } catch (Throwable e) { err[0] = e; } } };
                    t.start(); t.join(3000);
                    if (t.isAlive()) { System.out.println("HANG level " + level + " actor " + actor); t.stop(); break; }
                    if (err[0] != null) { System.out.println("ERR level " + level + " actor " + actor + ": " + err[0]); err[0].printStackTrace(System.out); break; }
                    a[actor].reset();
                }
            }
        }
        System.out.println("done tag=" + MainCanvas.debugTag);
    }
}
