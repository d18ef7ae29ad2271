/*
 * Presents an exclusive two-entry list for picking a side and reports the choice to its
 * BoardCanvas owner. The constructor preselects an entry from the current side. commandAction
 * forwards a selection through onSideSelected before handing control back with resume. Title,
 * entry and command labels all pass through decode.
 */
package org.zalrelin.midp.checkers;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class ColorChoiceList extends javax.microedition.lcdui.List implements javax.microedition.lcdui.CommandListener
{
    private BoardCanvas host;
    /**
     * commandAction tells the commands apart by identity, so these exact instances must be the
     * ones added to the list.
     */
    private Command selectCommand = new Command(decode(""), Command.OK, 0);
    private Command backCommand = new Command(decode(""), Command.CANCEL, 0);
    
    ColorChoiceList(BoardCanvas owner, int initialSide)
    {
        super(decode(""), javax.microedition.lcdui.Choice.EXCLUSIVE);

        append(decode(""),
               null);
        append(decode(""),
               null);       

        addCommand(selectCommand);
        addCommand(backCommand);
        // Side 2 preselects entry 0, and any other value, such as 1, preselects entry 1.
        setSelectedIndex(initialSide == 2 ? 0 : 1, true);          
        host = owner;
        setCommandListener(this);            
    }    
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == selectCommand)
        {
            // When instanceCount is zero, the entry index becomes a side number: entry 0 gives 2
            // and entry 1 gives 1, the reverse of the constructor's mapping. Otherwise the raw
            // index 0 or 1 is passed on.
            host.onSideSelected(SpruceCheckers.instanceCount != 0 ?
                                             getSelectedIndex() :
                                             (getSelectedIndex() == 0 ?
                                                 2 :
                                                 1));
            // With instanceCount zero, a selection ends here without resume. Back, and a selection
            // otherwise, fall through to resume.
            if (SpruceCheckers.instanceCount == 0) return;
        }
        host.resume();      
    }
    
    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        
        for (int index = 0; index < length; index++)
        {
            int key;

            // The key cycles through five values by position. For example, index 7 gives 7 % 5 = 2
            // and key 25, and positions 0, 5 and 10 share key 64.
            switch (index % 5)
            {
                case 0: 
                {
                    key = 64;
                    break;
                }
                case 1: 
                {
                    key = 96;
                    break;
                }
                case 2: 
                {
                    key = 25;
                    break;
                }
                case 3: 
                {
                    key = 27;
                    break;
                }
                default: 
                {
                    key = 44;
                }
            }
            // XOR is its own inverse, so running the same keys over the result restores the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }    
}
