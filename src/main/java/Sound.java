/*
 * The start signal of a wager race: a short tone. A device without audio prints the exception,
 * and the game goes on.
 */
import javax.microedition.media.Manager;

final class Sound{

	void play(){
		try{
			Manager.playTone(72, 300, 80);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
