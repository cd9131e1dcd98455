package COM.cymelia.digipaper.applet.editor;

import java.awt.Event;
import java.awt.TextField;

/** A text input component for numbers.
 * The component's value is an integer that can be set with setText(int).
 * The value is kept within [minimum, maximum] and defaults to minimum
 * when the field is empty. The '+' and '-' keys change the value.
 * Digits must be typed one by one.
 */

public class NumberField extends TextField {
    public int maximum, minimum, value;
    
    public NumberField(int min, int max, int size, int start) {
	super(Integer.toString(start), size);
	value = start;
	maximum = max;
	minimum = min;
    }
    
    /**
     * Key events go to keyPress; ACTION_EVENT returns false so it reaches the container, and every
     * other event is reported as handled.
     */
    public boolean handleEvent(Event e) {
	// We need to appropriate some events from the TextField
	switch (e.id) {
	case Event.KEY_PRESS:
	case Event.KEY_ACTION:
	    return keyPress(e,e.key);
	case Event.ACTION_EVENT:
	    return false;
	default:
	    return true;
	    }
    }
    
    public boolean keyPress(Event e, int key) {
	int start = getSelectionStart();
	int end = getSelectionEnd();
	
	switch(key) {
	case '0':
	case '1': 
	case '2':
	case '3':
	case '4':
	case '5':
	case '6':
	case '7':
	case '8':
	case '9':
	    // The digit replaces any selection, and checkValue then restores the old text if the
	    // result is out of range. With max 100 and text "10", typing 5 at the end gives "105",
	    // which reverts to "10".
	    String current = getText();
	    setText(current.substring(0,start) + 
		    (key - '0') + current.substring(end));
	    checkValue();
	    select(start + 1, start + 1);
	    break;
	case '+' :  // attempt to increase value
	    if(value == maximum) break;
	    value++;
	    setText(Integer.toString(value));
	    selectAll();
	    break;
	case '-' :
	    if(value == minimum) break;
	    value--;
	    setText(Integer.toString(value));
	    break;
	case Event.LEFT :
	    if(start != 0) 
		select(start - 1, start - 1);
	    break;
	case Event.RIGHT :
	    if(end != getText().length())
		select(end + 1, end + 1);
	    break;
	case Event.BACK_SPACE :
	case Event.DELETE: 
	    // A lone character is removed only when the caret is on the side the key deletes from. The
	    // field is then left empty with value at minimum.
	    if(getText().length() == 1) {
	      if(key ==  Event.DELETE && end ==0 || 
		 key ==  Event.BACK_SPACE && start == 1) {
		setText("");
		value = minimum;
	      }
	      break;
	    }
	    // At the very start, backspace has nothing to its left and does nothing.
	    if(end == 0) {
	      if(key == Event.DELETE) {
		setText(getText().substring(1));
		checkValue();
	      }
	      break;
	    }
	    if (start == end) {
		String buf = getText();
		if(key == Event.DELETE) {
		    setText((buf.substring(0, start)).concat
			    (buf.substring(start + 1)));
		    checkValue();
		    select(start, start);
		}
		else {
		    setText(buf.substring(0, start - 1).concat
			    (buf.substring(start)));
		    checkValue();
		    select(start - 1, start - 1);
		}
		break;
	    }
	    else {
		String buf = getText();
		setText(buf.substring(0, start).concat(buf.substring(end)));
		checkValue();
		select(start, start);
		break;
	    }
	case Event.TAB:
	case Event.DOWN:
	case Event.UP:
	case '\n':
	case ' ':
	    break;
	// Other keys return without posting an ACTION_EVENT.
	default :
	    System.out.println("Not a number:"+key);
	    return true;
	}
	// Every listed key posts the current value, changed or not, including arrows and keys that do
	// nothing.
	postEvent(new Event(this, Event.ACTION_EVENT, new Integer(value)));
	return true;
    }
    
    /**
     * Out-of-range values change neither the text nor the value.
     */
    public void setText(int i) {
	if(i>=minimum && i<=maximum) {
	    setText(Integer.toString(i));
	    value = i;
	}
	else System.out.println("min:"+minimum+ " max:"+maximum+" i:"+i);
    }
    
    /** validate user input */
    public void checkValue() {
	if(getText().equals("")) { //can't pass non-valid values.
	    value = minimum;
	    return;
	    }
	try {	
	    int i = Integer.parseInt(getText());
	    if(i<=maximum && i>=minimum) value = i;
	    else System.out.println("new:"+getText()+" old:"+value);
	    setText(Integer.toString(value));
	} catch(NumberFormatException e) {
	    setText(Integer.toString(value));
	}
    }
}
