package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import LorveDor.Ast2Game.GameLet;

/**
 * The game's canvas. It starts the interpreter on the script frame "start" in a thread of its
 * own; each pass of that thread has the canvas paint, which runs the script for one frame and
 * shows the screen.
 */
public class Game extends Canvas {
    /** Milliseconds a frame lasts. */
    public static final int FRAME_TIME = 50;

    public static Game instance;

    public GameContext context;
    public ScriptInterpreter interpreter;
    /** The interpreter whose script the next paint runs. */
    public ScriptInterpreter activeScript;
    public boolean hidden;

    public Game() {
        instance = this;
        setFullScreenMode(true);
        Config.init(this);
        this.context = new GameContext();
        this.interpreter = new ScriptInterpreter(GameLet.instance, this, this.context, "start");
        this.context.interpreter = this.interpreter;
        ScriptInterpreter.loadRegisters();
        new Thread(this.interpreter).start();
    }

    /**
     * Runs the active script for one frame, once, then shows the screen and the text view.
     */
    protected void paint(Graphics g) {
        ScriptInterpreter script = this.activeScript;
        this.activeScript = null;
        if (script != null) {
            script.runCurrentFrame();
        }
        this.context.screen.show(g);
        this.context.textView.paint(g);
    }

    /**
     * Shows the screen and waits for the frame to pass, and for as long as the game is hidden.
     */
    public void tick() {
        repaint();
        serviceRepaints();
        try {
            do {
                Thread.sleep(FRAME_TIME);
            } while (this.hidden && this.interpreter.runState != ScriptInterpreter.RUN_DONE);
        } catch (InterruptedException e) {
        }
    }

    public void showNotify() {
        this.hidden = false;
    }

    public void hideNotify() {
        this.hidden = true;
    }

    protected void keyPressed(int keyCode) {
        Config.setKey(keyCode, true);
    }

    protected void keyReleased(int keyCode) {
        Config.setKey(keyCode, false);
    }
}
