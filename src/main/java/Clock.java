/*
 * Every step of the game happens inside a paint, so this thread repaints the canvas being shown
 * about every 100 ms. RaceCanvas counts ten of those frames to a second of race time, and adds one
 * to ticks each time.
 */
import javax.microedition.lcdui.Displayable;

final class Clock implements Runnable{

	AirRacing midlet;
	int ticks;
	private volatile boolean running;

	Clock(AirRacing midlet){
		this.midlet = midlet;
	}

	void start(){
		running = true;
		new Thread(this).start();
	}

	void stop(){
		running = false;
	}

	public void run(){
		while(running){
			Displayable current = midlet.display.getCurrent();
			if(current==midlet.mainCanvas){
				midlet.mainCanvas.refresh();
			}else if(current==midlet.gameCanvas){
				midlet.gameCanvas.refresh();
			}
			try{
				Thread.sleep(100);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
}
