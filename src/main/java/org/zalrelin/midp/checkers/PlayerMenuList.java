/*
 * Offers an exclusive six-entry list for picking a difficulty level and passes the chosen index to
 * its BoardCanvas owner. The constructor preselects the current level. commandAction reports a
 * selection through setDifficulty and then resumes the owner. The title and command labels pass
 * through decode, while the entries are appended as literal strings.
 */
package org.zalrelin.midp.checkers;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

class PlayerMenuList extends javax.microedition.lcdui.List implements javax.microedition.lcdui.CommandListener
{
    private BoardCanvas host;
    private Command selectCommand = new Command(decode(""), Command.OK, 0);
    private Command backCommand = new Command(decode(""), Command.CANCEL, 0);
    
    PlayerMenuList(BoardCanvas owner, int initialLevel)
    {
        super(decode(""), javax.microedition.lcdui.Choice.EXCLUSIVE);

        append("",
               null);
        append("",
               null);
        append("",
               null);       
        append("",
               null);
        append("",
               null);
        append("", null);

        addCommand(selectCommand);
        addCommand(backCommand);
        // initialLevel is used directly as an entry index, so it must lie in 0..5.
        // List.setSelectedIndex rejects anything outside that range with
        // IndexOutOfBoundsException.
        setSelectedIndex(initialLevel, true);          
        host = owner;
        setCommandListener(this);            
    }    
    
    public void commandAction(Command command, Displayable displayable)
    {
        if (command == selectCommand)
        {
            // The entry index is the level itself, from 0 to 5, with no remapping.
            host.setDifficulty(getSelectedIndex());
            // When instanceCount is zero, a selection skips resume, while back always reaches it.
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

            // Keys repeat every five characters. For example, index 9 gives 9 % 5 = 4, which takes
            // the default key 39.
            switch (index % 5)
            {
                case 0: 
                {
                    key = 43;
                    break;
                }
                case 1: 
                {
                    key = 127;
                    break;
                }
                case 2: 
                {
                    key = 110;
                    break;
                }
                case 3: 
                {
                    key = 99;
                    break;
                }
                default: 
                {
                    key = 39;
                }
            }
            // This uses the same XOR scheme as ColorChoiceList but with its own five keys, so text
            // encoded for one class's keys does not decode correctly with the other's.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }
    
}
