/*
 * MIDlet lifecycle entry point: startApp builds and shows the Game canvas once and later resumes
 * it with showNotify; pauseApp calls hideNotify, and destroyApp shuts down the game's context when
 * one exists.
 */
package LorveDor.Ast2Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Game;

public class GameLet extends MIDlet {
    public static GameLet instance;
    public Game myScreen;

    public void startApp() {
        if (instance == null) {
            instance = this;
        }

        // startApp is called again on each resume after a pause, so the Game is created only on
        // the first call.
        if (myScreen == null) {
            myScreen = new Game();
            Display.getDisplay(this).setCurrent(myScreen);
        }
        else {
            myScreen.showNotify();
        }
    }


    public void pauseApp() {
        if (myScreen != null) {
            myScreen.hideNotify();
        }
    }


    public void destroyApp(boolean unconditional) {
        if (myScreen != null && myScreen.context != null) {
            myScreen.context.shutdown();
        }
    }
}
