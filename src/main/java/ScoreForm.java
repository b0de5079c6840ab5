/*
 * Collects a name for a score entry and shows the score in its prompt text. Pressing OK with an
 * empty name shows an alert that stays up until dismissed. Otherwise the name goes to the
 * handler's addEntry, and then goBack is called.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class ScoreForm extends Form implements CommandListener{
    Command okButton;
    StringItem promptItem;
    MessageCanvas handler;
    
    /**
     * Holds at most 10 characters of any kind of input.
     */
    TextField nameField = new TextField("姓名:", /* Initial string */"", 10 /* Max */, TextField.ANY);
    Display display;
    private int flag = 0;

    public ScoreForm(Display d, MessageCanvas _handler){
        super( "破纪录了!");

        display = d;
        handler = _handler;

        promptItem = new StringItem( /* Label */ "提示：", /* Item text */  "");
        okButton = new Command("确定", Command.OK, 1);

        append(promptItem);   
        append(nameField);
        addCommand(okButton);

        setCommandListener(this);
   }

   public void commandAction(Command command, Displayable displayable){
      if(command == okButton){
        // Only a zero-length name is rejected, so a name of spaces still passes.
        if(nameField.getString().length()== 0){
          Alert alert = new Alert("提示", "请输入姓名!", null, AlertType.INFO);
          alert.setTimeout(Alert.FOREVER);
          display.setCurrent(alert);
		} 
		else {
          // The entry is added before goBack leaves the form.
          handler.addEntry(nameField.getString());
          handler.goBack();
        }
      }
   }

   public void showScore(int _score){  
      // Replaces the whole prompt text each call, with the score between fixed text and a unit
      // suffix.
      promptItem.setText("你的成绩是：" + _score + "秒");
   }   
}
