package unnamed;

/**
 * What a running game holds: the map board, the screen, the roles, the text boxes, the
 * rectangles, the resource groups, the data tables, the text view, the palette, the map object
 * stats and the sprites.
 */
public class GameContext {
    /** How many role types there are: a role's type index lies below this. */
    public static final int ROLE_TYPES = 256;

    public ScriptInterpreter interpreter;
    public Board board = new Board(this);
    public Screen screen = new Screen();
    public SpriteTable objects = new SpriteTable(ROLE_TYPES);
    /** The same table as objects. */
    public SpriteTable roles = this.objects;
    public ViewRegistry textBoxes = new ViewRegistry(this);
    public RectTable rects = new RectTable();
    public ResourceManager resources = new ResourceManager();
    public TableSet tables = new TableSet();
    public TextView textView = new TextView();
    public Palette palette = new Palette();
    public MapStats mapStats = new MapStats();
    /** The sprites read so far, by sprite id. */
    public SimpleHashtable sprites = new SimpleHashtable();

    /**
     * Lets go of the map, the roles, the text boxes and view, the groups, the screen mode and the
     * rectangles, so that a saved state can take their place.
     */
    public void releaseAll() {
        if (Board.current != null) {
            this.board.remove(Board.current.mapId);
        }
        this.objects.clear();
        this.objects = new SpriteTable(ROLE_TYPES);
        this.roles = this.objects;
        this.textBoxes.releaseAll();
        this.textView.release();
        this.resources.releaseAll();
        this.screen.setMode((byte) 0, 0, 0);
        this.rects = new RectTable();
    }

    /**
     * Ends the interpreter's loop and lets go of what the game holds.
     */
    public void shutdown() {
        this.interpreter.runState = ScriptInterpreter.RUN_DONE;
        releaseAll();
    }
}
