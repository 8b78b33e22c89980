/*
 * Runs compiled game scripts. Each named frame wraps a chunk whose opcodes array holds pairs of an
 * opcode and a base offset into the chunk's operands array, and executeOpcode carries out one pair
 * against the board, screen, text boxes, resources and objects reached through the context.
 * runCurrentFrame drives the main script until an instruction yields, while runFrameNamed runs an
 * object handler to its end inside another instruction; both pop back through callStack when a
 * chunk runs out. Loaded frames are cached by name in frameTable, and their chunks can be unloaded
 * and then reloaded on demand with their pc kept. Operands are read and written through a shared
 * operand stack, the static globalRegisters and scratchArray, and the whole state can be saved to
 * and restored from numbered records.
 */
package unnamed;

import LorveDor.Ast2Game.GameLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Image;

/**
 * run() repeats repaint and tick on Game.instance until runState becomes RUN_DONE, which in this
 * class only opcode 0x40 sets, on Game.instance's interpreter.
 */
public class ScriptInterpreter implements Runnable {
    public GameLet midlet;
    public Game gameCanvas;
    public GameContext context;
    /**
     * Maps a frame name to its Frame. An entry can stay here with its chunk unloaded (opcodes
     * null); getOrLoadFrame and the resume methods reload such a chunk when they meet it.
     */
    public Hashtable frameTable;
    public Frame currentFrame;
    /**
     * Kept equal to currentFrame.chunk each time the running frame changes; every operand read and
     * pc step goes through it.
     */
    public Chunk currentChunk;
    /**
     * Holds SavedFrame entries for callers, the caller to return to on top; pushed by enterFrame
     * and popped by the resume methods.
     */
    public Stack callStack;

    /**
     * Memory addressed by operands whose type word is positive. Opcode 0x01 sizes it and
     * loadStateSlot rebuilds it; it is null when 0x01 asks for zero or fewer entries.
     */
    public int[] scratchArray;
    /**
     * Static, so shared by every interpreter. It starts with 32 entries, can be resized by opcode
     * 0x51 or loadRegisters, and is stored under the record name "register".
     */
    public static int[] globalRegisters = new int[32];
    /**
     * Record names for save slots are this prefix followed by the slot number; opcode 0x55
     * replaces it.
     */
    public String savePrefix;
    /**
     * Holds the running address or value while operand indirection is followed; it is also written
     * to and read from save slots.
     */
    public int tempValue;
    /**
     * Fixed at 32 entries. Arithmetic and compare opcodes push here, and stack-typed operands read
     * or write an entry by index without popping it.
     */
    public int[] operandStack;
    /**
     * Index of the next push. Conditional jumps and 0x22 set it back to 0, but the old values stay
     * readable by index.
     */
    public int stackTop;
    /**
     * When set as opcode 0x35 runs, that instruction clears it and calls the frame named by
     * pendingCallName.
     */
    public boolean hasPendingCall;
    public String pendingCallName;
    /**
     * True while loadStateSlot rebuilds the state; runFrameNamed then returns without running
     * anything.
     */
    public boolean restoring;
    /**
     * Set around each handler run by opcode 0x06, so a 0x06 reached inside a handler only paints
     * and does not start the handler loop again.
     */
    public boolean runningHandler;
    public boolean dirty;
    public boolean suspended;
    public boolean halted;
    /**
     * Role id of the handler being run by 0x06, read back by 0x69; starts at -1.
     */
    public int currentItemId;
    /**
     * Polled by run(): RUN_IDLE keeps the loop going and RUN_DONE ends it.
     */
    public int runState;
    public String startFrameName;
    public Group currentGroup;
    /**
     * result and operandB are scratch values shared by many opcodes; nothing in them survives from
     * one opcode to the next in a way the code relies on.
     */
    public int result;
    public int operandB;
    public int askedHeight;
    public int askedWidth;
    public String pendingName;
    public Rect currentLayout;
    public WrappedText currentTextBox;

    // runState values used in run():
    static final int RUN_IDLE = 0;
    /**
     * Set only through opcode 0x40 with operand 1 equal to zero.
     */
    static final int RUN_DONE = 3;

    // opcode return values:
    private static final int OP_HALT = 0;
    /**
     * OP_SUSPEND, OP_JUMP and OP_CALL all mean the opcode set pc itself. runCurrentFrame treats
     * the three alike, while runFrameNamed counts OP_CALL as one more level of nesting.
     */
    private static final int OP_SUSPEND = 1;
    private static final int OP_SWITCH = 2;
    private static final int OP_ADVANCE = 3;
    private static final int OP_JUMP = 5;
    private static final int OP_CALL = 6;
    private static final int OP_STOP = 7;

    /**
     * Loads the start frame at once, so currentChunk is not null after construction and the call
     * stack starts empty.
     */
    public ScriptInterpreter(GameLet midlet, Game gameCanvas, GameContext ctx, String startFrame) {
        this.frameTable = null;
        this.currentFrame = null;
        this.currentChunk = null;
        this.callStack = null;
        this.savePrefix = "ast2game";
        this.tempValue = 0;
        this.operandStack = new int[32];
        this.stackTop = 0;
        this.hasPendingCall = false;
        this.pendingCallName = null;
        this.restoring = false;
        this.runningHandler = false;
        this.dirty = false;
        this.suspended = false;
        this.halted = false;
        this.currentItemId = -1;
        this.runState = RUN_IDLE;
        this.currentGroup = null;
        this.result = 0;
        this.operandB = 0;
        this.askedHeight = 0;
        this.askedWidth = 0;
        this.pendingName = null;
        this.currentLayout = null;
        this.currentTextBox = null;
        this.midlet = midlet;
        this.gameCanvas = gameCanvas;
        this.context = ctx;
        this.startFrameName = startFrame;
        this.callStack = new Stack();
        this.frameTable = new Hashtable();
        // Must follow the creation of frameTable, since getOrLoadFrame stores the new frame there.
        this.currentFrame = getOrLoadFrame(startFrame);
        this.currentChunk = this.currentFrame.chunk;
    }

    /**
     * Saves the caller's chunk name and pc, so the opcode that calls this must move pc past itself
     * first, as 0x2D does. The callee then starts at pc 0 even if it ran before.
     */
    public void enterFrame(Frame newFrame) {
        SavedFrame savedFrame = new SavedFrame(this, this.currentChunk.name, this.currentChunk.pc);
        this.callStack.push(savedFrame);
        this.currentFrame = newFrame;
        this.currentChunk = newFrame.chunk;
        this.currentChunk.pc = 0;
    }

    /**
     * Pops callers until one still has instructions left and returns how many were popped. The pc
     * resumed from is the one kept on the caller's chunk, which stayed put while the callee ran.
     * Example: a stack of A at pc 10 of 10 and B at pc 4 of 20, B on top, pops B and stops there
     * with count 1.
     */
    public int resumeFrames() {
        int count = 0;
        while (this.callStack.size() > 0) {
            SavedFrame saved = (SavedFrame) this.callStack.pop();
            // A frame being left that is no longer in the table, for example after 0x2C discarded
            // it, is unloaded and released here.
            if (this.currentFrame != null && this.currentChunk != null && !this.frameTable.containsKey(this.currentChunk.name)) {
                this.currentChunk.unload();
                this.currentFrame.release();
            }
            this.currentFrame = findFrame(saved.name);
            // A saved name that is no longer cached is counted as popped and skipped.
            if (this.currentFrame == null) {
                count++;
                continue;
            }
            this.currentChunk = this.currentFrame.chunk;
            count++;
            // An unloaded chunk is replaced by a fresh frame of the same name, which is entered at
            // the pc the old chunk had.
            if (this.currentChunk.opcodes == null) {
                int pcBackup = this.currentChunk.pc;
                String chunkName = this.currentChunk.name;
                discardFrame(chunkName);
                this.enterFrame(getOrLoadFrame(chunkName));
                this.currentChunk.pc = pcBackup;
            }
            // Stops at the first caller with instructions left; a caller already at its end is
            // popped too.
            if (this.currentChunk.pc < this.currentChunk.opcodes.length) {
                break;
            }
        }
        return count;
    }

    /**
     * Like resumeFrames but stops after limit pops; runFrameNamed passes 1 so that each finished
     * chunk costs exactly one level of its depth count. It does not unload or release the frame it
     * leaves.
     */
    public int resumeFramesUpTo(int limit) {
        int count = 0;
        while (this.callStack.size() > 0) {
            SavedFrame saved = (SavedFrame) this.callStack.pop();
            this.currentFrame = findFrame(saved.name);
            this.currentChunk = this.currentFrame.chunk;
            count++;
            if (this.currentChunk.opcodes == null) {
                int pcBackup = this.currentChunk.pc;
                String chunkName = this.currentChunk.name;
                discardFrame(chunkName);
                this.enterFrame(getOrLoadFrame(chunkName));
                this.currentChunk.pc = pcBackup;
            }
            if (count >= limit) break;
            if (this.currentChunk.pc < this.currentChunk.opcodes.length) break;
        }
        return count;
    }

    /**
     * Returns the cached frame after touching it, or builds a new Frame around a new Chunk of that
     * name and caches it. A cached frame whose chunk was unloaded is discarded and rebuilt by a
     * second call, which takes the build path because the entry is gone, and the rebuilt frame is
     * entered with its old pc, so this path also pushes the current chunk.
     */
    public Frame getOrLoadFrame(String frameName) {
        Frame frame = null;
        if (this.frameTable.containsKey(frameName)) {
            frame = (Frame) this.frameTable.get(frameName);
            frame.touch();
            if (frame.chunk.opcodes == null) {
                int pcBackup = frame.chunk.pc;
                String chunkName = frame.chunk.name;
                discardFrame(chunkName);
                frame = getOrLoadFrame(chunkName);
                enterFrame(frame);
                frame.chunk.pc = pcBackup;
            }
        } else {
            frame = new Frame(this, new Chunk(frameName));
            this.frameTable.put(frameName, frame);
        }
        return frame;
    }

    /**
     * Looks up only; unlike getOrLoadFrame it never builds or reloads, and returns null for an
     * unknown name.
     */
    public Frame findFrame(String frameName) {
        if (this.frameTable.containsKey(frameName)) {
            return (Frame) this.frameTable.get(frameName);
        }
        return null;
    }

    /**
     * A null name is ignored; a known one is released and then removed from the table.
     */
    public void discardFrame(String frameName) {
        if (frameName == null) return;
        if (this.frameTable.containsKey(frameName)) {
            Frame frame = (Frame) this.frameTable.get(frameName);
            if (frame != null) {
                frame.release();
            }
            this.frameTable.remove(frameName);
        }
    }

    /**
     * Releases every cached frame except the running one, which is dropped from the table without
     * release. The start frame is then built fresh, since the table is empty, and the call stack
     * is emptied.
     */
    public void resetToStart() {
        for (Enumeration e = this.frameTable.elements(); e.hasMoreElements(); ) {
            Frame f = (Frame) e.nextElement();
            if (f != this.currentFrame) {
                f.release();
            }
        }
        this.frameTable.clear();
        this.callStack.removeAllElements();
        this.currentFrame = getOrLoadFrame(this.startFrameName);
        this.currentChunk = this.currentFrame.chunk;
    }

    /**
     * OP_ADVANCE results get pc += 2 here; every other result means the opcode has already
     * positioned pc itself. Running off a chunk's end pops back to the caller, a switch too.
     * Halt, switch and stop return with pc set for the next run.
     */
    public void runCurrentFrame() {
        if (this.currentChunk == null) return;
        while (this.currentChunk.pc < this.currentChunk.opcodes.length) {
            int opcode = currentOpcode();
            switch (executeOpcode(opcode)) {
                // A callee was entered at pc 0, so nothing is advanced; an empty one returns.
                case OP_SUSPEND: case OP_JUMP: case OP_CALL: {
                    if (this.currentChunk.pc >= this.currentChunk.opcodes.length) {
                        resumeFrames();
                    }
                    break;
                }
                // A switch leaves runCurrentFrame so the rest of the chunk runs on the next call.
                case OP_SWITCH: {
                    if (this.currentChunk.pc >= this.currentChunk.opcodes.length) {
                        resumeFrames();
                    }
                    return;
                }
                // Halt and stop return with pc where the opcode left it; 0x4A's stop leaves it on
                // the same instruction, so it runs again next time.
                case OP_HALT: case OP_STOP: {
                    return;
                }
                default: {
                    // Covers OP_ADVANCE, the result of every opcode that does not set pc itself.
                    advancePc();
                    if (this.currentChunk.pc >= this.currentChunk.opcodes.length) {
                        resumeFrames();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Runs one handler frame to its end before returning, called from opcode 0x06. depth starts at
     * 1 for the handler, each OP_CALL adds 1, and each finished chunk pops one caller and
     * subtracts 1. Example: the handler calls a sub-frame, so depth is 2; the sub-frame ends,
     * giving 1; the handler ends, giving 0, and the method returns with the frame that ran 0x06
     * current again. OP_STOP has no case here, so it is advanced past like OP_ADVANCE.
     */
    public void runFrameNamed(String frameName) {
        if (this.restoring) {
            return;
        }
        if (frameName == null) return;
        enterFrame(getOrLoadFrame(frameName));
        int depth = 1;
        while (this.currentChunk.pc < this.currentChunk.opcodes.length) {
            int opcode = currentOpcode();
            switch (executeOpcode(opcode)) {
                case OP_SUSPEND: case OP_JUMP: {
                    if (this.currentChunk.pc >= this.currentChunk.opcodes.length) {
                        int resumed = resumeFramesUpTo(1);
                        depth -= resumed;
                        if (depth == 0) return;
                    }
                    break;
                }
                // A halt inside a handler shuts the application down instead of yielding.
                case OP_HALT: {
                    this.midlet.destroyApp(true);
                    this.midlet.notifyDestroyed();
                    return;
                }
                case OP_CALL: {
                    depth++;
                    break;
                }
                // Instead of yielding, a switch inside a handler ticks the game canvas once and
                // goes on; 0x10 has already moved pc.
                case OP_SWITCH: {
                    this.gameCanvas.tick();
                    break;
                }
                default: {
                    advancePc();
                    if (this.currentChunk.pc >= this.currentChunk.opcodes.length) {
                        int resumed = resumeFramesUpTo(1);
                        depth -= resumed;
                        if (depth == 0) return;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Carries out one instruction. Its operands are found from the base offset at opcodes[pc + 1],
     * so every read that needs it must happen before the pc moves. Any code without a case does
     * nothing and returns OP_ADVANCE, so it is stepped over.
     */
    public int executeOpcode(int opcode) {
        switch (opcode) {
            // Reads the size as a raw operand word, with no type decoding, and replaces
            // scratchArray with a zeroed array; earlier contents are lost.
            case 1: { // 0x01
                this.result = readRawArg(0);
                if (this.result > 0) {
                    this.scratchArray = new int[this.result];
                } else {
                    this.scratchArray = null;
                }
                break;
            }
            // Reopening the map that is already current removes it first. pc is advanced here
            // because the OP_SUSPEND result tells the runner not to advance again.
            case 2: { // 0x02
                this.result = readOperand(0);
                if (this.context.board.currentMapId == this.result) {
                    this.context.board.remove(this.result);
                }
                this.context.board.currentMapId = this.result;
                advancePc();
                this.context.board.open(this.result);
                return OP_SUSPEND;
            }
            case 3: {
                this.context.textBoxes.textColor = readOperand(0);
                break;
            }
            // Tests the value pushed last, then empties the stack. Example: after 0x1B pushes 0,
            // stackTop is 1 and operandStack[0] is 0, so pc jumps to the raw target, an index into
            // opcodes; a nonzero value falls through to the normal advance.
            case 4: { // 0x04 jump if false
                this.result = this.stackTop;
                this.stackTop = 0;
                if (this.operandStack[this.result - 1] == 0) {
                    this.currentChunk.pc = readRawArg(0);
                    return OP_SUSPEND;
                }
                break;
            }
            // Paints the current map to the screen. Outside a handler it also runs the handler of
            // each role on the map; inside one it only paints.
            case 6: { // 0x06
                TileMap bg = Board.current;
                bg.paintView(this.context.screen.getGraphics(), 0, 0);
                if (!this.runningHandler) {
                    // pc moves past this instruction before any handler runs, because handlers
                    // enter frames above this one and the OP_SUSPEND result skips the normal
                    // advance.
                    advancePc();
                    int count = bg.objectTable.count;
                    for (int i = 0; i < count; i++) {
                        // Entries with negative flags are skipped. A role on the map with no
                        // handler walks its poses instead of running one.
                        if (bg.objectTable.roleTypes[i] < 0) continue;
                        if (bg.dynamicList.containsKey(bg.objectTable.roleIds[i])) {
                            if (bg.objectTable.handlers[i] == null) {
                                bg.objectTable.walk(bg, this.context.objects.get(bg.objectTable.roleIds[i]), i);
                                continue;
                            }
                            // currentItemId is what 0x69 gives back to the handler, and
                            // runningHandler makes a nested 0x06 only paint.
                            this.runningHandler = true;
                            this.currentItemId = bg.objectTable.roleIds[i];
                            runFrameNamed(bg.objectTable.handlers[i]);
                            this.runningHandler = false;
                        }
                    }
                    return OP_SUSPEND;
                }
                break;
            }
            case 7: { // 0x07
                this.halted = true;
                break;
            }
            // The key code is a raw operand word; the 1 or 0 result goes to raw offset 1.
            case 8: {
                this.result = readRawArg(0);
                writeOperand(1, Config.isKeyDown(this.result) ? 1 : 0);
                break;
            }
            // Same test as 0x04, but it returns OP_JUMP; both runners handle OP_JUMP and
            // OP_SUSPEND the same way.
            case 9: // 0x09 jump if false
            case 29: { // 0x1D jump if false (alt)
                this.result = this.stackTop;
                this.stackTop = 0;
                if (this.operandStack[this.result - 1] == 0) {
                    this.stackTop = 0;
                    this.currentChunk.pc = readRawArg(0);
                    return OP_JUMP;
                }
                break;
            }
            // Unconditional jump to the raw target, an index into the chunk's opcodes.
            case 10: // 0x0A jump
            case 11: // 0x0B jump
            case 14: // 0x0E jump
            case 15: { // 0x0F jump
                this.currentChunk.pc = readRawArg(0);
                return OP_JUMP;
            }
            case 12: { // 0x0C
                this.context.board.remove(readOperand(0));
                this.context.textBoxes.clearEntries();
                break;
            }
            // Stores the registers and moves pc to the chunk's end so neither runner's loop goes
            // on; runCurrentFrame then returns and runFrameNamed shuts the application down.
            case 13: { // 0x0D
                saveGlobalRegisters();
                KeyHistory.push((byte) 0x03);
                this.currentChunk.pc = this.currentChunk.opcodes.length;
                return OP_HALT;
            }
            // pc is advanced before yielding so the next runCurrentFrame resumes after this
            // instruction.
            case 16: {
                advancePc();
                return OP_SWITCH;
            }
            case 17: { // 0x11
                TileMap bg = Board.current;
                bg.centerOnTile(readOperand(0), readOperand(1));
                break;
            }
            // Opcodes 0x12 to 0x1C and 0x4C to 0x4F decode two operands and push one result.
            // Reading an operand stored on the stack does not pop it, so stackTop grows until a
            // conditional jump or 0x22 resets it.
            case 18: { // 0x12 add
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result + this.operandB;
                break;
            }
            case 19: { // 0x13 sub
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result - this.operandB;
                break;
            }
            case 20: { // 0x14 mul
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result * this.operandB;
                break;
            }
            // Java integer division truncates toward zero, so -7 / 2 pushes -3; a zero divisor
            // throws ArithmeticException, which this method does not catch.
            case 21: { // 0x15 div
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result / this.operandB;
                break;
            }
            // The remainder takes the sign of the dividend: -7 % 3 pushes -2.
            case 22: { // 0x16 mod
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result % this.operandB;
                break;
            }
            case 23: { // 0x17
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result > this.operandB) ? 1 : 0;
                break;
            }
            case 24: { // 0x18
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result >= this.operandB) ? 1 : 0;
                break;
            }
            case 25: { // 0x19
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result < this.operandB) ? 1 : 0;
                break;
            }
            case 26: { // 0x1A
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result <= this.operandB) ? 1 : 0;
                break;
            }
            case 27: { // 0x1B
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result == this.operandB) ? 1 : 0;
                break;
            }
            case 28: { // 0x1C
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result != this.operandB) ? 1 : 0;
                break;
            }
            case 31: { // 0x1F
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                TileMap bg = Board.current;
                bg.scrollToTile(this.result, this.operandB, readOperand(2));
                break;
            }
            // Pushes 1 only for a positive value; zero and negatives push 0.
            case 33: { // 0x21
                this.result = readOperand(0);
                this.operandStack[this.stackTop++] = (this.result > 0) ? 1 : 0;
                break;
            }
            // stackTop is reset before the read, but that only moves the push point, so a
            // stack-typed operand 1 is still read from operandStack.
            case 34: { // 0x22
                this.stackTop = 0;
                writeOperand(0, readOperand(1));
                break;
            }
            case 35: { // 0x23
                this.context.rects.setRect(readOperand(0), readOperand(1), readOperand(2), readOperand(3));
                break;
            }
            // Operand 4 picks a rect from context.rects, and operand 5 is passed as a flag that is
            // true when nonzero.
            case 36: { // 0x24
                Drawing.drawRegion(this.context.screen.getGraphics(),
                        readOperand(0), readOperand(1), readOperand(2), readOperand(3),
                        this.context.rects.get(readOperand(4)),
                        readOperand(5) != 0, readOperand(6), readOperand(7),
                        readOperand(8), readOperand(9));
                break;
            }
            // writeOperand takes a raw offset, so the result goes to the word at the base offset.
            case 37: { // 0x25
                writeOperand(0, Clipper.random(readOperand(1), readOperand(2)));
                break;
            }
            case 38: { // 0x26
                writeOperand(0, Config.gameId);
                break;
            }
            case 39: { // 0x27
                writeOperand(0, Config.sessionId);
                break;
            }
            case 40: { // 0x28
                Drawing.clear(readOperand(0));
                break;
            }
            case 41: { // 0x29
                Drawing.drawShape(this.context.screen.graphics,
                        readOperand(0), readOperand(1), readOperand(2), readOperand(3),
                        readOperand(4));
                break;
            }
            case 42: { // 0x2A
                Drawing.releaseImage(readOperand(0));
                break;
            }
            // A name that is not cached is only built and cached here, not entered.
            case 43: { // 0x2B
                getOrLoadFrame(readStringLiteral(0));
                break;
            }
            case 44: { // 0x2C
                discardFrame(readStringLiteral(0));
                break;
            }
            // Uses the string index itself, with no operand decoding.
            case 45: { // 0x2D
                // The name is read before advancePc because readStringLiteral locates it through
                // the current pc; advancing first lets the caller's saved pc point past the call.
                String frameName = readStringLiteral(0);
                advancePc();
                enterFrame(getOrLoadFrame(frameName));
                return OP_CALL;
            }
            case 46: { // 0x2E
                this.context.resources.loadGroup(readOperand(0), readOperand(1));
                break;
            }
            case 47: { // 0x2F
                this.context.resources.unloadGroup(readOperand(0));
                break;
            }
            // Writes the create result to raw offset 10 and a status to offset 0. The status is -1
            // when resources.changed is set, -2 when the group is locked, -3 when both hold, and
            // otherwise the group's count taken before create. Example: a count of 4 with neither
            // flag set writes 4.
            case 48: { // 0x30
                this.currentGroup = this.context.resources.find(readOperand(1));
                this.operandB = this.currentGroup.count();
                this.result = this.context.resources.create(this.context.screen.getGraphics(), readOperand(1), readOperand(2), readOperand(3), readOperand(4), readOperand(5));
                writeOperand(10, this.result);
                this.result = 0;
                if (this.context.resources.changed) {
                    this.result = -1;
                }
                if (this.currentGroup.isLocked()) {
                    this.result = (this.result == -1) ? -3 : -2;
                }
                if (this.result == 0) {
                    this.result = this.operandB;
                }
                writeOperand(0, this.result);
                break;
            }
            case 49: { // 0x31
                this.context.resources.setGroupState(readOperand(0), readOperand(1), readOperand(2));
                break;
            }
            case 50: { // 0x32
                this.context.objects.obtain(readOperand(0), readOperand(1), readOperand(2), readOperand(3), (byte) readOperand(4), readOperand(5));
                break;
            }
            case 51: { // 0x33
                this.context.objects.refreshSlot(readOperand(0), readOperand(1));
                break;
            }
            case 52: { // 0x34
                this.result = readOperand(0);
                TileMap bg = Board.current;
                bg.addObject(this.result, this.context.objects.get(this.result));
                break;
            }
            // The input result goes to offset 0 first; if hasPendingCall is set at this point, the
            // flag is cleared and the named frame is called with pc already past this instruction.
            case 53: { // 0x35
                this.result = this.context.objects.handleInput(readOperand(1), readOperand(2));
                writeOperand(0, this.result);
                if (this.hasPendingCall) {
                    advancePc();
                    this.hasPendingCall = false;
                    enterFrame(getOrLoadFrame(this.pendingCallName));
                    return OP_CALL;
                }
                break;
            }
            case 54: { // 0x36
                TileMap bg = Board.current;
                bg.removeObject(readOperand(0));
                break;
            }
            case 55: { // 0x37
                this.context.objects.setProperty(readOperand(0), (byte) readOperand(1), readOperand(2));
                break;
            }
            case 56: { // 0x38
                writeOperand(0, this.context.objects.getProperty(readOperand(1), (byte) readOperand(2)));
                break;
            }
            case 57: { // 0x39
                this.context.objects.get(readOperand(0)).setup(readOperand(1), readOperand(2), readOperand(3));
                break;
            }
            case 58: { // 0x3A
                this.context.objects.remove(readOperand(0));
                break;
            }
            // A missing table yields 0 instead of a value.
            case 63: { // 0x3F
                Table tbl = this.context.tables.getTable(readOperand(1), false);
                if (tbl != null) {
                    this.result = tbl.getValue((byte) readOperand(2));
                } else {
                    this.result = 0;
                }
                writeOperand(0, this.result);
                break;
            }
            case 64: { // 0x40
                // Operand 1 equal to zero sets RUN_DONE, which ends run(). Any other value resets
                // the frame stack, and the running loop goes on with the start frame from its first
                // instruction next frame.
                switch (readOperand(1)) {
                    case 0: {
                        Game.instance.interpreter.runState = RUN_DONE;
                        break;
                    }
                    default: {
                        Game.instance.interpreter.resetToStart();
                        Game.instance.interpreter.runState = RUN_IDLE;
                        return OP_SWITCH;
                    }
                }
                break;
            }
            // Operand values other than 0 and 1 do nothing.
            case 65: { // 0x41 rebuild or release resources
                switch (readOperand(1)) {
                    case 0: {
                        rebuildResources();
                        break;
                    }
                    case 1: {
                        releaseResources();
                        break;
                    }
                }
                break;
            }
            // The table name is found through the raw word at offset 2; the table is loaded into
            // scratchArray and the result goes to offset 0.
            case 66: { // 0x42
                this.pendingName = readStringRef(2);
                this.result = StreamUtils.loadIntTable(this.pendingName, this.scratchArray, readOperandRaw(3), readOperandRaw(5), readOperandRaw(7), readOperandRaw(9));
                writeOperand(0, this.result);
                break;
            }
            // Creates or updates the text box named by the raw word at offset 2, then activates it
            // with the value read from offset 17.
            case 72: { // 0x48
                this.operandB = readOperandRaw(17);
                this.askedWidth = readOperandRaw(7);
                this.askedHeight = readOperandRaw(9);
                this.currentTextBox = this.context.textBoxes.getOrUpdateItem(this, readStringRef(2), readOperandRaw(3), readOperandRaw(5), this.askedWidth, this.askedHeight, readOperandRaw(11), readOperandRaw(13), readOperandRaw(15), this.operandB, readOperandRaw(19), readOperandRaw(21), readOperandRaw(23), readOperandRaw(25));
                // A width or height argument of -1 asks for the text box's own value to be
                // written back.
                if (this.askedHeight == -1) {
                    writeOperand(9, this.currentTextBox.height);
                }
                if (this.askedWidth == -1) {
                    writeOperand(7, this.currentTextBox.width);
                }
                this.result = this.context.textBoxes.activate(readStringRef(2), this.operandB);
                writeOperand(0, this.result);
                // Offset 17 is cleared once used, and a box whose text has ended (-1) is closed.
                writeOperand(17, 0);
                if (this.result == -1) {
                    this.context.textBoxes.removeItem(readStringRef(2));
                }
                break;
            }
            // A value of -1 is replaced with 1 and execution goes on. Any other value stops
            // without moving pc, so runCurrentFrame meets the same instruction on its next call.
            case 73: { // 0x49
                this.context.textBoxes.releaseAll();
                break;
            }
            case 74: { // 0x4a
                this.result = readOperandRaw(0);
                if (this.result == -1) {
                    writeOperand(0, 1);
                } else {
                    KeyHistory.push((byte) 0x04);
                    return OP_STOP;
                }
                break;
            }
            case 75: { // 0x4B
                Config.reset();
                break;
            }
            // Logical OR: pushes 0 only when both operands are zero, so 0 and 5 push 1.
            case 76: { // 0x4C
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result == 0 && this.operandB == 0) ? 0 : 1;
                break;
            }
            // Logical AND: pushes 0 when either operand is zero, so 3 and 5 push 1.
            case 77: { // 0x4D
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = (this.result == 0 || this.operandB == 0) ? 0 : 1;
                break;
            }
            case 78: { // 0x4E
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result | this.operandB;
                break;
            }
            case 79: { // 0x4F
                this.result = readOperand(0);
                this.operandB = readOperand(1);
                this.operandStack[this.stackTop++] = this.result & this.operandB;
                break;
            }
            // Sizes below 32 are ignored. A different size allocates a zeroed array, losing every
            // register value; the same size keeps them.
            case 81: { // 0x51 resize global registers
                this.result = readRawArg(0);
                if (this.result < 32) break;
                if (globalRegisters.length != this.result) {
                    globalRegisters = new int[this.result];
                }
                break;
            }
            // Writes eight consecutive words from operand 0. Calendar.MONTH counts from zero,
            // hence the +1, and the last word is Unix time in seconds cut to int.
            case 82: { // 0x52 current date and time
                Calendar cal = Calendar.getInstance();
                writeOperandAt(0, cal.get(Calendar.YEAR), 0);
                writeOperandAt(0, cal.get(Calendar.MONTH) + 1, 1);
                writeOperandAt(0, cal.get(Calendar.DAY_OF_MONTH), 2);
                writeOperandAt(0, cal.get(Calendar.HOUR_OF_DAY), 3);
                writeOperandAt(0, cal.get(Calendar.MINUTE), 4);
                writeOperandAt(0, cal.get(Calendar.SECOND), 5);
                writeOperandAt(0, cal.get(Calendar.DAY_OF_WEEK), 6);
                writeOperandAt(0, (int)(System.currentTimeMillis() / 1000L), 7);
                break;
            }
            // pc is advanced before saving so the stored pc points past this instruction; loading
            // that slot later resumes after the save, not on it again.
            case 83: { // 0x53
                Config.reset();
                this.result = readOperand(0);
                advancePc();
                saveStateSlot(this.result);
                return OP_SUSPEND;
            }
            // pc is not advanced here: loadStateSlot advances it only when the slot is empty,
            // otherwise pc comes from the saved data.
            case 84: { // 0x54
                Config.reset();
                loadStateSlot(readOperand(0));
                return OP_SUSPEND;
            }
            case 85: { // 0x55
                this.savePrefix = readStringLiteral(0);
                break;
            }
            // With the prefix "ast2game" and operand 1 equal to 2, this checks the record
            // "ast2game2" and writes 2 if it exists, else -1.
            case 86: { // 0x56
                this.result = readOperand(1);
                writeOperand(0, RecordStore.exists(new StringBuffer().append(this.savePrefix).append(this.result).toString()) ? this.result : -1);
                break;
            }
            // The index is reset to -1 once read, so each collision is reported once.
            case 87: { // 0x57
                TileMap bg = Board.current;
                writeOperand(0, bg.collidedIndex);
                bg.collidedIndex = -1;
                break;
            }
            case 88: { // 0x58
                Drawing.drawPanel(this.context.screen.graphics,
                        readOperand(0), readOperand(1), readOperand(2), readOperand(3),
                        readOperand(4) != 0, readOperand(5), readOperand(6) != 0,
                        readOperand(7) != 0, readOperand(8));
                break;
            }
            // Operand 5 is an index into the current chunk's strings, passed with the trigger.
            case 89: { // 0x59
                this.result = readOperand(5);
                TileMap bg = Board.current;
                bg.triggers.add(readOperand(0), readOperand(1), readOperand(2), readOperand(3), readOperand(4), this.currentChunk.strings[this.result]);
                break;
            }
            case 90: { // 0x5A
                TileMap bg = Board.current;
                bg.triggers.remove(readOperand(0));
                break;
            }
            case 92: { // 0x5C
                Drawing.image = null;
                break;
            }
            // Draws nothing when no image is set; the clip uses the size kept in Drawing.
            case 93: { // 0x5D
                if (Drawing.image != null) {
                    this.result = readOperand(0);
                    this.operandB = readOperand(1);
                    this.context.screen.graphics.setClip(this.result, this.operandB, Drawing.clipWidth, Drawing.clipHeight);
                    this.context.screen.graphics.drawImage(Drawing.image, this.result, this.operandB, readOperand(2));
                }
                break;
            }
            case 94: { // 0x5E
                this.context.screen.setMode((byte) readOperand(0), readOperand(1), readOperand(2));
                break;
            }
            // An empty string re-wraps the view's current text with its current font and color;
            // otherwise operand 2 and operand 1 go to the font and color places of wrapText.
            case 95: { // 0x5F
                String text = readStringValue(0);
                if (text.equals("")) {
                    this.context.textView.wrapText(this.context.textView.text, this.context.textView.font, this.context.textView.color);
                } else {
                    this.context.textView.wrapText(text, readOperand(2), readOperand(1));
                }
                break;
            }
            case 96: { // 0x60
                this.context.textView.release();
                break;
            }
            case 97: { // 0x61
                this.context.textView.advance(readOperand(0));
                break;
            }
            case 98: { // 0x62
                this.result = this.context.tables.fill(readOperand(1), readOperand(2), readOperand(3), readOperand(4), this.scratchArray);
                writeOperand(0, this.result);
                break;
            }
            case 99: { // 0x63
                TileMap bg = Board.current;
                bg.frozen = (readOperand(0) != 0);
                break;
            }
            case 100: { // 0x64
                TileMap bg = Board.current;
                writeOperand(0, bg.isScrolling() ? 1 : 0);
                break;
            }
            // Only sub-command 1 is handled; it sets board.dirty when the value is zero or less.
            case 101: { // 0x65
                this.result = readOperand(1);
                switch (readOperand(0)) {
                    case 1: {
                        this.context.board.dirty = (this.result <= 0);
                        break;
                    }
                }
                break;
            }
            // Like 0x48, but it always adds a new item. Any exception is swallowed, and the writes
            // after the failing step are skipped.
            case 102: { // 0x66
                try {
                    this.operandB = readOperandRaw(27);
                    this.askedHeight = readOperandRaw(15);
                    this.pendingName = readStringRef(2);
                    this.result = this.context.textBoxes.addItem(
                            this, this.pendingName,
                            readOperandRaw(9), readOperandRaw(11),
                            readOperandRaw(13), this.askedHeight,
                            readOperandRaw(17), readOperandRaw(19),
                            readOperandRaw(21), this.operandB,
                            readOperandRaw(3), readOperandRaw(5),
                            readOperandRaw(7),
                            (readOperandRaw(23) != 0),
                            readOperandRaw(29), readOperandRaw(31)
                    ).height;
                    if (this.askedHeight == -1) {
                        writeOperand(15, this.result);
                    }
                    this.result = this.context.textBoxes.activate(this.pendingName, this.operandB);
                    writeOperand(0, this.result);
                    writeOperand(27, 0);
                    if (this.result == -1) {
                        this.context.textBoxes.removeItem(this.pendingName);
                    }
                } catch (Exception ex) {
                }
                break;
            }
            case 103: { // 0x67 platform request
                try {
                    this.midlet.platformRequest(readStringValue(0));
                } catch (Exception ex) {
                }
                break;
            }
            // Width and height go to two consecutive words from operand 0.
            case 104: { // 0x68
                this.currentGroup = this.context.resources.find(readOperand(1));
                this.currentLayout = this.currentGroup.getLayout(readOperand(2));
                writeOperandAt(0, this.currentLayout.width, 0);
                writeOperandAt(0, this.currentLayout.height, 1);
                break;
            }
            case 105: { // 0x69
                writeOperand(0, this.currentItemId);
                break;
            }
        }
        return OP_ADVANCE;
    }

    /**
     * Stores the register count followed by each register as ints under "register", the format
     * loadRegisters reads; an exception is ignored and leaves nothing written.
     */
    public void saveGlobalRegisters() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            int len = globalRegisters.length;
            dos.writeInt(len);
            for (int i = 0; i < len; i++) {
                dos.writeInt(globalRegisters[i]);
            }
            RecordStore.write("register", baos.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * Frees the current map's images, layers and off-screen buffer, then the data of every slot of
     * every resource group and the chunks of inactive frames, before asking for garbage
     * collection; rebuildResources undoes this.
     */
    public void releaseResources() {
        if (Board.current != null) {
            Board.current.releaseTileImages();
            Board.current.bottomLayer.release();
            Board.current.topLayer.release();
            Board.current.middleLayer.release();
            Board.current.syncObjectStates();
            Board.current.bufferImage = null;
            Board.current.bufferGraphics = null;
        }
        Group grp = null;
        for (Enumeration e = this.context.resources.table.elements(); e.hasMoreElements(); ) {
            grp = (Group) e.nextElement();
            int slotCount = grp.slots.length;
            for (int i = 0; i < slotCount; i++) {
                grp.slots[i].data.release();
            }
        }
        // Inactive frames stay cached with unloaded chunks, and are reloaded when next entered or
        // resumed.
        releaseInactiveFrames();
        System.gc();
    }

    /**
     * Chunks are unloaded and memory collected before anything is acquired, so the freed space is
     * available for the images loaded next.
     */
    public void rebuildResources() {
        releaseInactiveFrames();
        System.gc();
        Group grp = null;
        for (Enumeration e = this.context.resources.table.elements(); e.hasMoreElements(); ) {
            grp = (Group) e.nextElement();
            int slotCount = grp.slots.length;
            for (int i = 0; i < slotCount; i++) {
                grp.slots[i].data.acquire();
            }
        }
        if (Board.current != null) {
            Board.current.bottomLayer.load();
            Board.current.topLayer.load();
            Board.current.middleLayer.load();
            // The off-screen buffer is recreated at the map's buffer size, since releaseResources
            // dropped it.
            Board.current.bufferImage = Image.createImage(Board.current.bufferWidth, Board.current.bufferHeight);
            Board.current.bufferGraphics = Board.current.bufferImage.getGraphics();
            Board.current.resetScrollState();
            Board.current.redrawAt(Board.current.tileY, Board.current.tileX);
            // Setting the target tile to the current one leaves no scroll pending after the
            // redraw.
            Board.current.targetTileY = Board.current.tileY;
            Board.current.targetTileX = Board.current.tileX;
            Board.current.restoreObjects(this);
        }
    }

    /**
     * Unloads the chunk of every cached frame except the running one while keeping the frames in
     * the table.
     */
    public void releaseInactiveFrames() {
        Frame f = null;
        for (Enumeration e = this.frameTable.elements(); e.hasMoreElements(); ) {
            f = (Frame) e.nextElement();
            if (f != this.currentFrame) {
                f.chunk.unload();
            }
        }
    }

    /**
     * Record layout: stack size, then name and pc per stacked frame from bottom to top; the
     * current chunk's name and pc; the table size, then name, pc and refCount per frame; the
     * scratchArray length and values; the resource, object, board, screen and rect state;
     * tempValue; all 32 stack words; and stackTop. Any exception is caught, and the record is
     * written only as the last step.
     */
    public void saveStateSlot(int slot) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            int count = this.callStack.size();
            dos.writeInt(count);
            for (int i = 0; i < count; i++) {
                SavedFrame sf = (SavedFrame) this.callStack.elementAt(i);
                dos.writeUTF(sf.name);
                dos.writeInt(sf.pc);
            }
            dos.writeUTF(this.currentChunk.name);
            dos.writeInt(this.currentChunk.pc);
            dos.writeInt(this.frameTable.size());
            Enumeration en = this.frameTable.elements();
            while (en.hasMoreElements()) {
                Frame fr = (Frame) en.nextElement();
                dos.writeUTF(fr.chunk.name);
                dos.writeInt(fr.chunk.pc);
                dos.writeInt(fr.refCount);
            }
            int regLen = this.scratchArray.length;
            dos.writeInt(regLen);
            for (int i = 0; i < regLen; i++) {
                dos.writeInt(this.scratchArray[i]);
            }
            this.context.resources.save(dos);
            this.context.objects.write(dos);
            this.context.board.save(dos);
            this.context.screen.save(dos);
            this.context.rects.save(dos);
            dos.writeInt(this.tempValue);
            for (int i = 0; i < this.operandStack.length; i++) {
                dos.writeInt(this.operandStack[i]);
            }
            dos.writeInt(this.stackTop);
            RecordStore.write(new StringBuffer().append(this.savePrefix).append(slot).toString(), baos.toByteArray());
        } catch (Exception ex) {
        }
    }

    /**
     * Must read fields in exactly the order saveStateSlot writes them. restoring stays true
     * throughout so runFrameNamed does nothing while parts of the state are half rebuilt.
     */
    public void loadStateSlot(int slot) {
        this.restoring = true;
        byte[] data = RecordStore.read(new StringBuffer().append(this.savePrefix).append(slot).toString());
        // An empty slot is stepped over like an ordinary instruction, since 0x54 leaves the
        // advance to this method.
        if (data == null) {
            this.restoring = false;
            advancePc();
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            this.context.releaseAll();
            this.currentChunk = null;
            this.currentFrame = null;
            // Every frame of the old stack is unwound, unloaded and dropped from the table before
            // the table is cleared, so a name met again further down is skipped, not reloaded.
            while (this.callStack.size() > 0) {
                resumeFrames();
                if (this.currentChunk != null) {
                    this.currentChunk.unload();
                    this.currentChunk = null;
                    discardFrame(this.currentFrame.chunk.name);
                }
            }
            this.callStack.removeAllElements();
            this.frameTable.clear();
            Frame fr = null;
            Frame current = null;
            int total = 0;
            total = dis.readInt();
            // The first saved entry becomes current, and each later enterFrame pushes the one
            // before it. Example: saved stack A then B rebuilds A as current, pushes A on entering
            // B, and the push below then stacks B.
            for (int i = 0; i < total; i++) {
                String name = dis.readUTF();
                int pc = dis.readInt();
                if (i == 0) {
                    this.currentFrame = getOrLoadFrame(name);
                    this.currentChunk = this.currentFrame.chunk;
                    this.currentChunk.pc = pc;
                } else {
                    current = getOrLoadFrame(name);
                    current.chunk.pc = pc;
                    enterFrame(current);
                }
            }
            // The last stacked frame, if any, is pushed so that the saved current chunk sits above it.
            if (total > 0) {
                SavedFrame saved = new SavedFrame(this, this.currentChunk.name, this.currentChunk.pc);
                this.callStack.push(saved);
            }
            String frameName = dis.readUTF();
            int framePc = dis.readInt();
            // The frame that was running when saved becomes current above the rebuilt stack.
            this.currentFrame = getOrLoadFrame(frameName);
            this.currentChunk = this.currentFrame.chunk;
            this.currentChunk.pc = framePc;
            total = 0;
            int refCount = 0;
            int capacity = 0;
            total = dis.readInt();
            // Restores each cached frame's pc and refCount; this pc is what resumeFrames resumes
            // from, so callers continue where they were saved.
            for (int i = 0; i < total; i++) {
                String frameKey = dis.readUTF();
                int pc = dis.readInt();
                refCount = dis.readInt();
                if (!this.frameTable.containsKey(frameKey)) {
                    getOrLoadFrame(frameKey);
                }
                fr = (Frame) this.frameTable.get(frameKey);
                fr.refCount = refCount;
                fr.chunk.pc = pc;
            }
            // scratchArray is rebuilt at the saved length, replacing whatever 0x01 had allocated.
            capacity = dis.readInt();
            this.scratchArray = new int[capacity];
            for (int i = 0; i < capacity; i++) {
                this.scratchArray[i] = dis.readInt();
            }
            this.context.resources.load(dis);
            this.context.objects.read(dis);
            this.context.board.load(dis);
            this.context.screen.load(dis);
            this.context.rects.load(dis);
            this.tempValue = dis.readInt();
            for (int i = 0; i < this.operandStack.length; i++) {
                this.operandStack[i] = dis.readInt();
            }
            this.stackTop = dis.readInt();
        } catch (Exception ex) {
        }
        this.restoring = false;
    }

    /**
     * Decodes operand number index, whose type and value words sit at base plus twice the index.
     * Example with base 10 and index 1: operands[12] is the type and operands[13] the value. Type
     * 0 value 7 gives 7; type -1 value 3 gives globalRegisters[3]; type -4 gives operandStack[2];
     * type 2 value 5 gives scratchArray[scratchArray[5]].
     */
    public int readOperand(int index) {
        int addr = argIndex(index << 1);
        if (this.currentChunk.operands[addr] < -1) {
            int stackIdx = -this.currentChunk.operands[addr] - 2;
            return this.operandStack[stackIdx];
        }
        switch (this.currentChunk.operands[addr]) {
            case -1: {
                return globalRegisters[this.currentChunk.operands[addr + 1]];
            }
            case 0: {
                return this.currentChunk.operands[addr + 1];
            }
            default: {
                this.tempValue = this.scratchArray[this.currentChunk.operands[addr + 1]];
                for (int i = 1; i < this.currentChunk.operands[addr]; i++) {
                    this.tempValue = this.scratchArray[this.tempValue];
                }
                return this.tempValue;
            }
        }
    }

    /**
     * Same decoding as readOperand, but index is the exact offset of the type word from the base,
     * not doubled.
     */
    public int readOperandRaw(int index) {
        int addr = argIndex(index);
        if (this.currentChunk.operands[addr] < -1) {
            int stackIdx = -this.currentChunk.operands[addr] - 2;
            return this.operandStack[stackIdx];
        }
        switch (this.currentChunk.operands[addr]) {
            case -1: {
                return globalRegisters[this.currentChunk.operands[addr + 1]];
            }
            case 0: {
                return this.currentChunk.operands[addr + 1];
            }
            default: {
                this.tempValue = this.scratchArray[this.currentChunk.operands[addr + 1]];
                for (int i = 1; i < this.currentChunk.operands[addr]; i++) {
                    this.tempValue = this.scratchArray[this.tempValue];
                }
                return this.tempValue;
            }
        }
    }

    /**
     * index is a raw offset, as in readOperandRaw. A literal type ignores the write. A positive
     * type n follows n - 1 indirections from the value word and stores there, matching what
     * readOperand reads: type 2 value 5 stores at scratchArray[scratchArray[5]].
     */
    public void writeOperand(int index, int value) {
        int addr = argIndex(index);
        int addrType = this.currentChunk.operands[addr];
        if (addrType < -1) {
            int stackIdx = -addrType - 2;
            this.operandStack[stackIdx] = value;
            return;
        }
        switch (addrType) {
            case -1: {
                globalRegisters[this.currentChunk.operands[addr + 1]] = value;
                break;
            }
            case 0: {
                break;
            }
            default: {
                this.tempValue = this.currentChunk.operands[addr + 1];
                for (int i = 1; i < addrType; i++) {
                    this.tempValue = this.scratchArray[this.tempValue];
                }
                this.scratchArray[this.tempValue] = value;
                break;
            }
        }
    }

    /**
     * Like writeOperand, but offset shifts the register index, or the first address before
     * indirection, so callers can fill consecutive words; a stack-typed target ignores offset.
     * Example: type 1 value 10 with offset 2 stores at scratchArray[12].
     */
    public void writeOperandAt(int index, int value, int offset) {
        int addr = argIndex(index);
        int addrType = this.currentChunk.operands[addr];
        if (addrType < -1) {
            int stackIdx = -addrType - 2;
            this.operandStack[stackIdx] = value;
            return;
        }
        switch (addrType) {
            case -1: {
                globalRegisters[this.currentChunk.operands[addr + 1] + offset] = value;
                break;
            }
            case 0: {
                break;
            }
            default: {
                this.tempValue = this.currentChunk.operands[addr + 1];
                this.tempValue += offset;
                for (int i = 1; i < addrType; i++) {
                    this.tempValue = this.scratchArray[this.tempValue];
                }
                this.scratchArray[this.tempValue] = value;
                break;
            }
        }
    }

    public int currentOpcode() {
        return this.currentChunk.opcodes[this.currentChunk.pc];
    }

    /**
     * The string index is the base offset plus argIndex itself, with no word read from operands.
     */
    public String readStringLiteral(int argIndex) {
        int idx = argIndex(argIndex);
        return this.currentChunk.strings[idx];
    }

    /**
     * The string index is the raw operand word at that offset.
     */
    public String readStringRef(int argIndex) {
        int idx = readRawArg(argIndex);
        return this.currentChunk.strings[idx];
    }

    /**
     * The string index is the decoded operand, so it can come from a register, the stack or
     * scratchArray.
     */
    public String readStringValue(int operandIdx) {
        int idx = readOperand(operandIdx);
        return this.currentChunk.strings[idx];
    }

    public int readRawArg(int index) {
        return readRawValue(argIndex(index));
    }

    public int readRawValue(int rawIndex) {
        return this.currentChunk.operands[rawIndex];
    }

    /**
     * Depends on the current pc, so it gives the wrong base once advancePc or a frame change has
     * run.
     */
    public int argIndex(int offset) {
        return this.currentChunk.opcodes[this.currentChunk.pc + 1] + offset;
    }

    /**
     * Each instruction takes two ints of opcodes: the opcode and its base offset.
     */
    public void advancePc() {
        this.currentChunk.pc += 2;
    }

    /**
     * Restores what saveGlobalRegisters stored. Without a record the registers are left as they
     * are; a record that cannot be read resets them to 32 zeros.
     */
    public static void loadRegisters() {
        byte[] data = RecordStore.read("register");
        if (data != null) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                DataInputStream dis = new DataInputStream(bais);
                int count = dis.readInt();
                if (globalRegisters.length != count) {
                    globalRegisters = new int[count];
                }
                for (int i = 0; i < count; i++) {
                    globalRegisters[i] = dis.readInt();
                }
                dis.close();
                bais.close();
            } catch (Exception ex) {
                globalRegisters = new int[32];
            }
        }
    }

    /**
     * Each pass makes this interpreter the game's active script, then repaints, waits for the
     * paint to finish and ticks.
     */
    public void run() {
        while (this.runState != RUN_DONE) {
            Game.instance.activeScript = this;
            Game.instance.repaint();
            Game.instance.serviceRepaints();
            Game.instance.tick();
        }
    }
}
