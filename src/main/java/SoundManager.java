/*
 * Plays MIDI resources from /sound/ through one shared static Player, so music and effects replace
 * each other: each play first stops, deallocates and closes the current player. A global flag
 * gates playback, and disabling it also stops whatever is playing. Load and play failures are
 * written to MainCanvas.debugTag instead of being thrown.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager {
    private static Player player;
    public static boolean soundEnabled = true;
    
    public static void enableSound() {
        soundEnabled = true;
    }
    
    public static void disableSound() {
        soundEnabled = false;
        stopMusic(-1);
    }
    
    public static boolean isSoundEnabled() {
        return soundEnabled;
    }
    public static void loadEffect(int i){
        try{
            // For id 4 no player is created here.
            if (i == 4){
                return;
            }
           // The path is built from the id, so 3 gives /sound/3.mid; new String().getClass() only
           // supplies a Class to call getResourceAsStream on.
           player = Manager.createPlayer(new String().getClass()
           .getResourceAsStream("/sound/" + i + ".mid"), "audio/midi");
            
           player.realize();
           
       } catch (Exception e){
           MainCanvas.debugTag = e.toString() + "loadSE";
       }
    }
    
    public static void loadMusic(String bgm){
       try{
           player = Manager.createPlayer(new String().getClass()
           .getResourceAsStream("/sound/" + bgm + ".mid"), "audio/midi");
       }
       catch(Exception e){
           MainCanvas.debugTag = e.toString();
       }
    }
    
    public static void playMusic(String bgm , int loop){
       if(soundEnabled){
           stopMusic(-1);
       try{
           loadMusic(bgm);
           // The loop count goes straight to Player.setLoopCount, where -1 means loop
           // indefinitely.
           player.setLoopCount(loop);
           player.realize();
           player.prefetch();
           player.start();
           }
           catch(Exception e){      
               MainCanvas.debugTag = e.toString() + "BGM";
           }
       }
    }
    
    public static void playEffect(int i){
        if(!soundEnabled){
            return;
        }
        // stopMusic ignores its id and stops the current player, so an effect cuts off any music.
        stopMusic(i);
        try{
            loadEffect(i);
            player.prefetch();
            player.start();
        }
        catch(Exception e){
            MainCanvas.debugTag = e.toString() + "SE";
        }
    }
    
    public static void stopMusic(int id){
        try{
            if (player != null){
            player.stop();
            player.deallocate();
            player.close();
            // Clearing the reference lets the null check above turn later stops into no-ops.
            player = null;
            }
        }catch(Exception e){ 
            e.printStackTrace();
        }
    }
}
