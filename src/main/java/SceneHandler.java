/**
 * Base scene callbacks that do nothing: the boolean queries return false and the void hooks are
 * empty, so a subclass such as StageScene overrides only the steps it needs.
 */
public class SceneHandler {
    public boolean canUse(GameScreen screen, FrameTable table) {
        return false;
    }
    public void reset() {
    }
    public void onChild(SceneHandler next, int index) {
    }
    public void onEvent(int level, GameScreen screen) {
    }
    public void onEventFrom(int level, GameScreen screen, SceneHandler next) {
    }
    public void onSprites(Sprite[] sprites, int[] ids) {
    }
    public boolean isDone(){
        return false;
    }
    public void onData(int[] ids) {
    }
    public void onTick(int level) {
    }
    public boolean canEnter(GameScreen screen) {
        return false;
    }
}
