/*
 * Keeps Role objects keyed by an int id in a SimpleHashtable and routes creation, lookup, removal,
 * saving and script-facing property access through that one table. obtain either refreshes an
 * existing role's position and facing or creates and stores a new one. handleInput moves a role,
 * turns any role it bumps into, and queues interpreter calls for bump, talk or area-trigger
 * scripts. write emits a count followed by each role's save output, and read consumes that count
 * and rebuilds roles through readEntry. clear releases every role and sets items to null, and no
 * method here recreates it, so the table cannot be used after clear.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

public class SpriteTable {

    /**
     * Upper bound on the index obtain accepts; valid indexes run from 0 to capacity - 1.
     */
    public int capacity;

    SimpleHashtable items = null;

    public SpriteTable(int capacity) {
        this.capacity = capacity;
        this.items = new SimpleHashtable();
    }

    /**
     * Returns null and stores nothing when index is outside [0, capacity); with capacity 8, index
     * 8 gives null. For a key already present, index is only range-checked, and spriteId is used
     * only when the role has no sprite yet.
     */
    public Role obtain(int key, int index, int x, int y, byte direction, int spriteId) {
        if (index >= 0 && index < this.capacity) {
            Role role = null;
            if (this.items.containsKey(key)) {
                role = (Role)this.items.get(key);
                role.posX = x;
                role.posY = y;
                role.direction = direction;
                // A sprite is attached only when none is loaded yet and the sprite id exists.
                if (role.sprite == null) {
                    Sprite f = (Sprite)Game.instance.context.sprites.get(spriteId);
                    if (f != null) {
                        role.spriteType = spriteId;
                        role.sprite = f;
                        role.frames = f.frames;
                    }
                }
            }
            else {
                // A new role takes every argument as given; the table does not check its sprite
                // id.
                role = new Role(key, index, x, y, direction, spriteId);
                this.items.put(key, role);
            }
            return role;
        }
        return null;
    }
    
    /**
     * Returns true only when the key was present; the role's release runs before its entry is
     * dropped.
     */
    public boolean remove(int key) {
        if (this.items.containsKey(key)) {
            ((Role)this.items.get(key)).release();
            this.items.remove(key);
            return true;
        }
        return false;
    }

     public Role get(int key) {
        if (this.items.containsKey(key)) return (Role)this.items.get(key);
        return null;
     }
     
     /**
      * Every role is released first; afterwards items is null for good.
      */
     public void clear() {
         Role r = null;
         for (Enumeration e = this.items.elements(); e.hasMoreElements();) {
            r = (Role)e.nextElement();

            r.release();
         }
         
         this.items.clear();
         this.items = null;
     }
     
     /**
      * An unknown key is ignored; otherwise the new sprite type takes effect through reloadSprite.
      */
     public void refreshSlot(int key, int spriteId) {
        Role role = (Role)this.items.get(key);
        if (role != null) {
            role.spriteType = spriteId;
            role.reloadSprite();
        }
     }
     
     /**
      * Keys below -1 are frame commands, not moves: Clipper.toIndex(key) minus 2 selects the frame
      * played on the role's sprite, and that path needs roleId to exist because the role is used
      * without a null check. Other keys go to move, whose result is returned.
      */
     public int handleInput(int roleId, int key) {
        if (key < -1) {
            int index = Clipper.toIndex(key);
            index += -2;
            Role role = this.get(roleId);
            role.sprite.playFrame(index, true);
            return -1;
        }
        
        Role role = null;
        
        // Stays -1 when roleId is unknown or the role only turns.
        int result = -1;
        
        Rect area = null;
         
        role = this.get(roleId);
        if (role != null) {
             // When stat 10 is 0, the role only turns toward key and does not move.
             if (role.stats.getValue((byte)10) == 0) {
                 role.setDirection((byte)key);
                 return result;
             }
             // Results -9 to -11 mean role.blocker stopped the move. Directions pair as 0 with 1
             // and 2 with 3 for facing.
             result = role.move((byte)key);
             switch (result) {
                 case -11:
                 case -10:
                 case -9: {
                        // turn the blocking role to face this one
                        switch (role.direction) {
                            case 0: {
                                role.blocker.setDirection((byte)1);
                                break;
                            }
                            case 1: {
                                role.blocker.setDirection((byte)0);
                                break;
                            }
                            case 2: {
                                role.blocker.setDirection((byte)3);
                                break;
                            }
                            case 3: {
                                role.blocker.setDirection((byte)2);
                                break;
                            }
                        }
                         // At most one script is queued. A role that is not kind 2 bumping into a
                         // kind 2 role queues its own bumpScript. A kind 2 role queues the other
                         // role's talkScript.
                         if (role.stats.kind != 2 &&
                             role.bumpScript != null && role.blocker.stats.kind == 2) {
                                 Game.instance.interpreter.hasPendingCall = true;
                                 Game.instance.interpreter.pendingCallName = role.bumpScript;
                                 break;
                             }
                        if (role.stats.kind == 2 && role.blocker.talkScript != null) {
                             Game.instance.interpreter.hasPendingCall = true;
                             Game.instance.interpreter.pendingCallName = role.blocker.talkScript;
                             break;
                         }
                        break;
                    }
                 // For a kind 2 role and a key other than -1, the role's sprite bounds are tested
                 // against each trigger slot that has a callName. The first overlapping slot
                 // queues its call only while the interpreter is neither suspended nor dirty, and
                 // setting both flags keeps that slot from queuing again while the role stays on
                 // it.
                 default: {
                        if (key != -1 && role.stats.kind == 2) {
                            area = role.sprite.getBounds(role.posX, role.posY);
                            for (Enumeration e = role.map.triggers.items.elements(); e.hasMoreElements();) {
                                Slot slot = (Slot)e.nextElement();

                                if (slot.callName != null && Clipper.intersects(area, slot.area)) {
                                    if (!Game.instance.interpreter.suspended) {
                                        if (!Game.instance.interpreter.dirty) {
                                            Game.instance.interpreter.suspended = true; 
                                            Game.instance.interpreter.dirty = true; 
                                            Game.instance.interpreter.hasPendingCall = true;
                                            Game.instance.interpreter.pendingCallName = slot.callName;
                                        }
                                        return result;
                                    }
                                    return result;
                                }
                            }
                            // Reached only when no trigger slot overlaps, which clears both flags
                            // so the next overlap can fire.
                            Game.instance.interpreter.suspended = false;
                            Game.instance.interpreter.dirty = false;
                        }
                        break;
                    }
             }
         }
         return result;
    }
    
    /**
     * The role is returned in every case but stored only when its roleId is zero or above.
     */
    public Role readEntry(DataInputStream stream) throws IOException {
        Role role = new Role(stream);
        if (role.roleId >= 0) this.items.put(role.roleId, role);
        return role;
    }

    /**
     * Format: one int count, then each role's save output; read must consume the same layout.
     */
    public void write(DataOutputStream dos) throws IOException {
        dos.writeInt(this.items.size());
        for (Enumeration e = this.items.elements(); e.hasMoreElements();) {
             ((Role)e.nextElement()).save(dos);
        }
    }
    
    /**
     * Each pass consumes exactly one role record from the stream.
     */
    public void read(DataInputStream stream) throws IOException {
        int len = stream.readInt();
        
        for (int i = 0; i < len; ++i) {
            readEntry(stream);
        }
    }

    /**
     * Negative keys are built-in fields: -6 direction, -2 x, -3 y, -1 always 0, and -4 and -5 give
     * x and y relative to the current board's view; with posX 120 and viewPixelX 80, key -4
     * returns 40. Other keys read stats, and roleId must exist.
     */
    public int getProperty(int roleId, byte key) {
        Role r = this.get(roleId);

        switch (key) {
            case -6: {
                return r.direction;
            }
            case -3: {
                return r.posY;
            }
            case -2: {
                return r.posX;
            }
            case -1: {
                return 0;
            }
            case -4: {
                return r.posX - Board.current.viewPixelX;
            } 
            case -5: {
                return r.posY - Board.current.viewPixelY;
            } 
            default: return r.stats.getValue(key);
        }
    }
    
    /**
     * Keys -1, -4 and -5 are read-only and ignored; -6 goes through setDirection rather than a
     * plain field write.
     */
    public void setProperty(int roleId, byte key, int value) {
        Role r = this.get(roleId);
        
        switch (key) {
            case -6: {
                r.setDirection((byte)value);
                return;
            }
            case -5:
            case -4:
            case -1: {
                return;
            }
            case -3: {
                r.posY = value;
                return;
            }
            case -2: {
                r.posX = value;
                return;
            }
            default: {
                r.stats.setValue(key, value);
                break;
            }
        }
    }

}
