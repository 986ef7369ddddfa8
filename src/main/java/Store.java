/*
 * The trial and splash settings, kept in the record store "settings" as
 * activated,playCount,splashMode,splashCount. A first start has 0,0,1,0. refresh() writes them
 * back. splashImage is the splash that MainCanvas shows while splashMode is 1.
 */
import javax.microedition.lcdui.Image;

final class Store{

	int activated;
	int playCount;
	int splashMode = 1;
	int splashCount;
	Image splashImage;

	Store(){
		String text = Records.read("settings");
		if(text!=null){
			int[] values = new int[4];
			int from = 0;
			for(int i=0; i<values.length; i++){
				int to = text.indexOf(',', from);
				if(to==-1){
					to = text.length();
				}
				values[i] = Integer.parseInt(text.substring(from, to));
				from = to + 1;
			}
			activated = values[0];
			playCount = values[1];
			splashMode = values[2];
			splashCount = values[3];
		}
		try{
			splashImage = Image.createImage("/splash.png");
		}catch(Exception exception){
			exception.printStackTrace();
		}
	}

	void refresh(){
		Records.write("settings", activated + "," + playCount + "," + splashMode + "," + splashCount);
	}
}
