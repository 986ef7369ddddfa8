import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Boots the game's MIDlet in MicroEmulator inside the test JVM, stops its clock and then plays
 * the clock's part: each frame paints the canvas being shown into a 128x128 image, on the
 * phone's event thread, as the emulator's own repaints run.
 */
final class Phone{

	static AirRacing midlet;
	static Image screen;

	static AirRacing boot(){
		Headless.main(new String[]{"--rms", "memory", "--resizableDevice", "128", "128", "--appclassloader", "system", "AirRacing"});
		return attach();
	}

	/** Starts the game again in the same emulator, with the same record stores. */
	static AirRacing restart() throws Exception{
		Field instance = Common.class.getDeclaredField("instance");
		instance.setAccessible(true);
		((Common)instance.get(null)).initMIDlet(true);
		return attach();
	}

	private static AirRacing attach(){
		midlet = (AirRacing)MIDletBridge.getCurrentMIDlet();
		midlet.clock.stop();
		screen = Image.createImage(128, 128);
		return midlet;
	}

	/** From the loading bar through the splash and the intro to the main menu. */
	static void toMenu(){
		until(() -> AirRacing.state==1, 60);
		press(Canvas.KEY_NUM5);
		until(() -> AirRacing.state==2, 3);
	}

	static boolean closed(){
		return MIDletBridge.getCurrentMIDlet()!=midlet;
	}

	/** Runs the job on the phone's event thread and waits for it. */
	static void onPhone(Runnable job){
		final Throwable[] failure = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		midlet.display.callSerially(() -> {
			try{
				job.run();
			}catch(Throwable t){
				failure[0] = t;
			}finally{
				done.countDown();
			}
		});
		try{
			if(!done.await(60, TimeUnit.SECONDS)){
				throw new AssertionError("the phone did not answer");
			}
		}catch(InterruptedException e){
			throw new AssertionError(e);
		}
		if(failure[0]!=null){
			throw new AssertionError(failure[0]);
		}
	}

	static Displayable current(){
		return midlet.display.getCurrent();
	}

	/** Presses and releases each key on the canvas shown, a frame after each. */
	static void press(int... keys){
		for(int key : keys){
			hold(key);
			release(key);
			frames(1);
		}
	}

	static void hold(int key){
		onPhone(() -> {
			if(current()==midlet.mainCanvas){
				midlet.mainCanvas.keyPressed(key);
			}else if(current()==midlet.gameCanvas){
				midlet.gameCanvas.keyPressed(key);
			}
		});
	}

	static void release(int key){
		onPhone(() -> {
			if(current()==midlet.gameCanvas){
				midlet.gameCanvas.keyReleased(key);
			}
		});
	}

	static void frames(int count){
		onPhone(() -> {
			for(int i=0; i<count && !closed(); i++){
				Displayable shown = current();
				if(shown==midlet.mainCanvas){
					midlet.mainCanvas.paint(screen.getGraphics());
				}else if(shown==midlet.gameCanvas){
					midlet.gameCanvas.paint(screen.getGraphics());
				}
			}
		});
	}

	/** Paints frames until the condition holds; fails after limit frames. */
	static int until(BooleanSupplier condition, int limit){
		for(int frame=0; frame<limit; frame++){
			final boolean[] met = new boolean[1];
			onPhone(() -> met[0] = condition.getAsBoolean());
			if(met[0]){
				return frame;
			}
			frames(1);
		}
		throw new AssertionError("not reached in " + limit + " frames; state " + AirRacing.state + ", race state " + midlet.gameCanvas.state);
	}

	static int pixel(int x, int y){
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

}
