/*
 * The form that * opens from the submit prompt: the player's name and e-mail. OK keeps them and
 * shows the country list (state 99999), where MainCanvas stores the chosen country here. It also
 * keeps the two local top-five tables in order and in the record store.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NameForm extends Form implements CommandListener{

	AirRacing midlet;
	TextField nameField;
	TextField emailField;
	Command okCommand;
	/**
	 * 0 the name, 1 the e-mail, as fetchGlobalScores and the submit form read them.
	 */
	String details[];
	String name;
	String country;

	NameForm(AirRacing midlet){
		super("Your details");
		this.midlet = midlet;
		details = new String[2];
		name = "";
		nameField = new TextField("Name", "", 16, TextField.ANY);
		emailField = new TextField("E-mail", "", 40, TextField.EMAILADDR);
		append(nameField);
		append(emailField);
		okCommand = new Command("OK", Command.OK, 1);
		addCommand(okCommand);
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable){
		details[0] = nameField.getString();
		details[1] = emailField.getString();
		name = details[0];
		AirRacing.state = 99999;
		midlet.display.setCurrent(midlet.mainCanvas);
	}

	/**
	 * Orders the race table with the new result in slot 5, stores it and reads it back.
	 */
	void saveRaceScore(){
		MainCanvas menu = midlet.mainCanvas;
		order(menu.raceNames, menu.raceScores);
		Records.write("racescores", tableText(menu.raceNames, menu.raceScores));
		menu.loadRaceScores(Records.read("racescores"));
	}

	/**
	 * The same for the wager table, which is stored with the balance as $[lastScore].
	 */
	void saveWagerScore(){
		MainCanvas menu = midlet.mainCanvas;
		order(menu.wagerNames, menu.wagerScores);
		Records.write("wagerscores", tableText(menu.wagerNames, menu.wagerScores) + "$[" + menu.lastScore + "]");
		menu.loadWagerScores(Records.read("wagerscores"));
	}

	/**
	 * Moves the new entry in slot 5 up above every entry it ties with or beats, so the six stay
	 * highest first.
	 */
	private static void order(String names[], int scores[]){
		for(int i=5; i>0 && scores[i]>=scores[i-1]; i--){
			String swapName = names[i];
			int swapScore = scores[i];
			names[i] = names[i-1];
			scores[i] = scores[i-1];
			names[i-1] = swapName;
			scores[i-1] = swapScore;
		}
	}

	/**
	 * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%name5&score5, the format
	 * that loadRaceScores and loadWagerScores parse.
	 */
	private static String tableText(String names[], int scores[]){
		return names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^" + scores[2]
				+ "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%" + names[5] + "&" + scores[5];
	}
}
