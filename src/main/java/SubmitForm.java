/*
 * The form that follows the country list when the player chose to submit: it shows the score and
 * the name. Submit sends them with the e-mail, the country and the game number (1 race, 2 wager)
 * to the score server; after it, and on Back, the main menu shows.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

final class SubmitForm extends Form implements CommandListener{

	AirRacing midlet;
	StringItem scoreItem;
	StringItem nameItem;
	Command submitCommand;
	Command backCommand;
	int score;

	SubmitForm(AirRacing midlet){
		super("Submit score");
		this.midlet = midlet;
		scoreItem = new StringItem("Score: ", "");
		nameItem = new StringItem("Name: ", "");
		append(scoreItem);
		append(nameItem);
		submitCommand = new Command("Submit", Command.OK, 1);
		backCommand = new Command("Back", Command.BACK, 2);
		addCommand(submitCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	void setScore(int score, String name){
		this.score = score;
		scoreItem.setText("" + score);
		nameItem.setText(name);
	}

	public void commandAction(Command command, Displayable displayable){
		if(command==submitCommand){
			submit();
		}
		AirRacing.state = 2;
		midlet.display.setCurrent(midlet.mainCanvas);
	}

	/**
	 * Asks the server folder that fetchGlobalScores asks, on the calling thread. A failed request
	 * only prints its stack trace.
	 */
	private void submit(){
		HttpConnection connection = null;
		try{
			NameForm form = midlet.nameForm;
			connection = (HttpConnection)Connector.open("http://www.kestrelsoft.example/backend/submitscore.asp?game=AirRacing" +
				midlet.gameCanvas.menuMode +
				"&name=" + MainCanvas.urlEncode(form.details[0]) +
				"&email=" + MainCanvas.urlEncode(form.details[1]) +
				"&country=" + MainCanvas.urlEncode(form.country) +
				"&score=" + score);
			connection.getResponseCode();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(connection!=null){
					connection.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
