/**
 * Base with empty hooks; every boolean query returns false unless a subclass overrides it.
 */
public class SceneHandler {
    public boolean canUse(GameScreen key, FrameTable seed) {
        return false;
    }
    public void reset() {
    }
    public void onChild(SceneHandler loadable, int index) {
    }
    public void onEvent(int action, GameScreen source) {
    }
    public void onEventFrom(int action, GameScreen source, SceneHandler provider) {
    }
    public void onSprites(Sprite[] entities, int[] values) {
    }
    public boolean isDone(){
        return false;
    }
    public void onData(int[] values) {
    }
    public void onTick(int tick) {
    }
    public boolean canEnter(GameScreen currentFrame) {
        return false;
    }
}
