/*
 * Loads one map resource and keeps a scrolling view of it: a tile grid, three tile layers,
 * collision shapes, triggers and an object table read from the stream, plus roles registered by
 * id. Map tiles are drawn into an off-screen image one tile wider and taller than the screen, used
 * as a ring so that a scroll step repaints only one row or column. Callers set a target with
 * setScrollTarget, scrollToTile or centerOnTile, and each paintView call advances the scroll one
 * step through stepScroll, then composites the ring, the layers and the draw lists. The
 * constructor loads the map; redrawAt or centerOnTile fills the whole ring, while later frames
 * repaint only the rows and columns that scroll in.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {

   /**
    * When set, setScrollTarget, scrollToTile and updateScrollTarget do nothing, so the current
    * target stays put and no new move is started.
    */
   public boolean frozen;
   /**
    * Written only by tryMoveObject, when recordHit is set and a role in dynamicList is hit; it is
    * -1 from the constructor until then.
    */
   public int collidedIndex;
   /**
    * viewRect, tileRect and tmpRect are created on first use in buildDrawSlots and reused every
    * frame after that; tileRect also serves there as scratch space for sprite bounds.
    */
   Rect viewRect;
   Rect tileRect;
   Rect tmpRect;
   Role focusObject;
   public TileLayer bottomLayer;
   public TileLayer topLayer;
   public TileLayer middleLayer;
   public CollisionShapes collisionShapes;
   public ItemList triggers;
   // 1/2: step one tile back/forward, 3/4: glide towards the map edge
   public int scrollDirX;
   /**
    * Steps needed to cross one tile, tileWidth / scrollStep, set when updateScrollTarget starts a
    * one-tile move; scrollDoneX counts the steps taken so far.
    */
   public int scrollStepsX;
   public int scrollDoneX;
   public int scrollDirY;
   public int scrollStepsY;
   public int scrollDoneY;
   /**
    * Map pixel at the left edge of the screen; stepScroll moves it by scrollStep per frame, and
    * paintView draws everything relative to it.
    */
   public int viewPixelX;
   public int viewPixelY;
   /**
    * Pixel column of the ring image that holds map column tileX; it moves in whole tiles and wraps
    * within bufferWidth.
    */
   public int bufferOffsetX;
   public int bufferOffsetY;
   /**
    * Map tile in the ring's origin slot; the ring holds columns tileX to tileX + bufferTilesX - 1.
    */
   public int tileX;
   public int tileY;
   public int scrollPixelX;
   public int scrollPixelY;
   public int pixelWidth;
   public int pixelHeight;
   public int tileColumns;
   public int tileRows;
   public int mapId;
   public String mapName;
   public String mapPath;
   /**
    * Screen size rounded up to whole tiles.
    */
   public int bufferOriginX;
   public int bufferOriginY;
   /**
    * One tile larger than bufferOriginX on each axis, so the ring keeps a spare row and column
    * beyond the screen.
    */
   public int bufferWidth;
   public int bufferHeight;
   public int bufferTilesX;
   public int bufferTilesY;
   public int tileWidth;
   public int tileHeight;
   // packed cells: image index in the top byte, tile within that image in the next byte, collision value in the low byte
   public int[] tiles;
   public Image bufferImage;
   public Graphics bufferGraphics;
   /**
    * Pixels moved per stepScroll frame; it is copied from stepSize whenever a move begins.
    */
   public int scrollStep;
   public int pendingIndex;
   /**
    * While set, paintView jitters the whole picture and lowers shakeTime by 80 per frame, clearing
    * the flag once shakeTime reaches zero.
    */
   public boolean shaking;
   public int shakeTime;
   public byte mode;
   /**
    * Roles looked up by index 0 to size - 1 in tryMoveObject and overlapsAnyObject, and by command
    * index in drawLayer.
    */
   public SimpleHashtable fixedList;
   /**
    * Roles keyed by role id and filled by addObject; these are the roles buildDrawSlots lists and
    * the ones syncObjectStates counts as present.
    */
   public SimpleHashtable dynamicList;
   public Role[] objectSlots;
   /**
    * Three draw lists indexed by layer number, rebuilt by buildDrawSlots and drawn by drawLayer.
    */
   public DrawCommand[] drawSlots;
   public ObjectTable objectTable;
   public boolean drawObjects;
   /**
    * Margin that centers a map narrower than the screen; readMap sets it, and it is 0 for wider
    * maps.
    */
   public int offsetX;
   public int offsetY;
   /**
    * Index into objectTable of the last entry that hitsStaticObject found overlapping.
    */
   public int selectedIndex;
   /**
    * Tile window that the ring should reach; updateScrollTarget and stepScroll move tileX and
    * tileY one tile at a time until they match it.
    */
   public int targetTileX;
   public int targetTileY;
   /**
    * Exact view position wanted; it equals targetTileX * tileWidth unless it was clamped to
    * pixelWidth - screenWidth.
    */
   public int targetPixelX;
   public int targetPixelY;
   /**
    * Requested step size, a divisor of tileWidth whenever it is set through setStepSize.
    */
   public int stepSize;
   public int pendingX;
   public int pendingY;
   int spareCount;
   public int extraX;
   public int extraY;
   public boolean dirty;

   /**
    * A negative size only reads the current value. Otherwise the size is capped at tileWidth and
    * lowered to the nearest divisor of tileWidth, so a whole number of steps crosses one tile:
    * with tileWidth 16, a request of 6 tries 5, then 4, and stores 4.
    */
   public int setStepSize(int size) {
      if(size < 0) {
         return this.stepSize;
      } else {
         if(size > this.tileWidth) {
            size = this.tileWidth;
         }

         // step size must divide the tile width evenly
         if(this.tileWidth % size != 0) {
            while(this.tileWidth % --size != 0) {
               ;
            }
         }

         this.stepSize = size;
         return this.stepSize;
      }
   }

   /**
    * Sets the defaults and then loads the map at once, so Config.screenWidth and
    * Config.screenHeight must already hold the screen size.
    */
   public TileMap(int id) {
      this.drawObjects = true;
      this.collidedIndex = -1;
      this.viewRect = null;
      this.tileRect = null;
      this.tmpRect = null;
      this.focusObject = null;
      this.scrollDirX = 0;
      this.scrollStepsX = 0;
      this.scrollDoneX = 0;
      this.scrollDirY = 0;
      this.scrollStepsY = 0;
      this.scrollDoneY = 0;
      this.scrollStep = 8;
      this.pendingIndex = -1;
      this.shaking = false;
      this.shakeTime = 0;
      this.mode = 0;
      this.targetTileX = 0;
      this.targetTileY = 0;
      this.targetPixelX = 0;
      this.targetPixelY = 0;
      this.stepSize = 8;
      this.pendingX = 0;
      this.pendingY = 0;
      this.offsetX = 0;
      this.offsetY = 0;
      this.selectedIndex = 0;
      this.spareCount = 2;
      this.extraX = 0;
      this.extraY = 0;
      this.frozen = false;
      this.load(id);
   }

   public void load(int idx) {
      // The resource path is built from the id, for example /maps/3 for id 3.
      this.mapPath = new StringBuffer().append("/maps/").append(idx).toString();
      this.mapId = idx;
      // Scroll counters and ring offsets are cleared before the new map's sizes are read.
      this.resetScrollState();
      DataInputStream input = StreamUtils.openResource(this.mapPath);
      this.readMap(input);
      StreamUtils.closeQuietly(input);
      this.allocateLists();
      // Rows and columns needed to cover the screen, rounded up: with 16 pixel tiles, a 208 pixel
      // screen needs 13 rows, and a 200 pixel screen also needs 13.
      int screenRows = Config.screenHeight / this.tileHeight;
      if(Config.screenHeight % this.tileHeight != 0) {
         ++screenRows;
      }

      int screenColumns = Config.screenWidth / this.tileWidth;
      if(Config.screenWidth % this.tileWidth != 0) {
         ++screenColumns;
      }

      // With a 176 pixel wide screen and 16 pixel tiles, this gives bufferOriginX 176, bufferWidth
      // 192 and bufferTilesX 12.
      this.bufferOriginX = screenColumns * this.tileWidth;
      this.bufferOriginY = screenRows * this.tileHeight;
      this.bufferWidth = this.bufferOriginX + this.tileWidth;
      this.bufferHeight = this.bufferOriginY + this.tileHeight;
      this.bufferTilesX = this.bufferWidth / this.tileWidth;
      this.bufferTilesY = this.bufferHeight / this.tileHeight;
      // The ring image is created once per load and reused by redrawAt and by every scroll step.
      this.bufferImage = Image.createImage(this.bufferWidth, this.bufferHeight);
      this.bufferGraphics = this.bufferImage.getGraphics();
   }

   /**
    * Makes one load call per grid cell, passing the image index from that cell's top byte, so an
    * index shared by many cells is passed many times; redrawAt calls this on every full redraw.
    */
   public void loadTileImages() {
      for(int i = 0; i < this.tiles.length; ++i) {
         Drawing.loadImage((this.tiles[i] & 0xFF000000) >>> 24);
      }

   }

   /**
    * Mirrors loadTileImages, with one release call per cell for the same indexes.
    */
   public void releaseTileImages() {
      for(int i = 0; i < this.tiles.length; ++i) {
         Drawing.releaseImage((this.tiles[i] & 0xFF000000) >>> 24);
      }

   }

   /**
    * Jumps to a tile rather than scrolling: the target is computed with step 8, then redrawAt
    * repaints the ring at the resulting target tile, so tileX and tileY already equal the target.
    * The row comes first, but setScrollTarget takes the column's pixel first.
    */
   public void centerOnTile(int row, int col) {
      this.stepSize = 8;
      this.scrollStep = 8;
      this.setScrollTarget(col * this.tileWidth, row * this.tileHeight, 8);
      this.redrawAt(this.targetTileY, this.targetTileX);
   }

   /**
    * Repaints the whole ring with its origin slot at map tile (col, row), sets both ring offsets
    * to 0 and rebuilds the draw lists for the new view.
    */
   public void redrawAt(int row, int col) {
      this.bufferGraphics.setColor(0);
      this.bufferGraphics.fillRect(0, 0, this.bufferWidth, this.bufferHeight);
      this.loadTileImages();
      this.tileX = col;
      this.tileY = row;
      this.scrollPixelX = 0;
      this.scrollPixelY = 0;
      this.viewPixelX = this.tileX * this.tileWidth;
      this.viewPixelY = this.tileY * this.tileHeight;
      // A map no wider than the screen never scrolls on that axis, so its view and window are
      // pinned to 0, and paintView places it by offsetX instead.
      if(this.pixelWidth <= Config.screenWidth) {
         this.viewPixelX = 0;
         this.bufferOffsetX = 0;
         this.tileX = 0;
      }

      if(this.pixelHeight <= Config.screenHeight) {
         this.viewPixelY = 0;
         this.bufferOffsetY = 0;
         this.tileY = 0;
      }

      // If the target is the bottom limit, pixelHeight - screenHeight, the view jumps there at
      // once instead of stopping on the tile row; X has no such case and stays at tileX *
      // tileWidth.
      if(this.targetPixelY != this.viewPixelY && this.targetPixelY == this.pixelHeight - Config.screenHeight) {
         this.viewPixelY = this.pixelHeight - Config.screenHeight;
         this.scrollStep = this.stepSize;
      }

      // The ring starts over at pixel 0, so ring slot r holds map row tileY + r.
      this.bufferOffsetX = 0;
      this.bufferOffsetY = 0;

      // Each of the bufferTilesY rows is painted bufferTilesX tiles wide; rows past the map bottom
      // are skipped by drawTileRow and stay black from the fill above.
      for(int r = 0; r < this.bufferTilesY; ++r) {
         this.drawTileRow(this.bufferOffsetX, this.bufferOffsetY + r * this.tileHeight, this.tileY + r, this.tileX, this.bufferTilesX);
      }

      this.buildDrawSlots(this.drawSlots);
   }

   /**
    * Releases everything load built and nulls the references, releasing the tile images while
    * tiles is still set.
    */
   public void dispose() {
      if(this.tiles != null) {
         this.releaseTileImages();
      }

      if(this.drawSlots != null) {
         for(int i = 0; i < this.drawSlots.length; ++i) {
            this.drawSlots[i].clear();
         }

         this.drawSlots = null;
      }

      this.tiles = null;
      if(this.bottomLayer != null) {
         this.bottomLayer.release();
      }

      this.bottomLayer = null;
      if(this.topLayer != null) {
         this.topLayer.release();
      }

      this.topLayer = null;
      if(this.middleLayer != null) {
         this.middleLayer.release();
      }

      this.middleLayer = null;
      if(this.collisionShapes != null) {
         this.collisionShapes.release();
      }

      this.collisionShapes = null;
      if(this.triggers != null) {
         this.triggers.release();
      }

      this.triggers = null;
      this.bufferImage = null;
      this.bufferGraphics = null;
      if(this.fixedList != null) {
         this.fixedList.clear();
      }

      this.fixedList = null;
      if(this.objectSlots != null) {
         for(int i = 0; i < this.objectSlots.length; ++i) {
            this.objectSlots[i].release();
            this.objectSlots[i] = null;
         }
      }

      this.objectSlots = null;
      // Must run before objectTable is released below, since it reads every table entry and also
      // dynamicList, which is left in place.
      this.syncObjectStates();
      if(this.objectTable != null) {
         this.objectTable.release();
      }

      this.objectTable = null;
   }

   /**
    * Paints count tiles of one map row into the ring at pixel row y, starting at map column col
    * and ring pixel x. Only x wraps, so callers pass a y already inside the ring. A row at or past
    * tileRows paints nothing.
    */
   public void drawTileRow(int x, int y, int row, int col, int count) {
      if(row < this.tileRows) {
         // The row is clipped at the right map edge: col 25 with count 12 on a 30 column map
         // paints 5 tiles.
         if(count + col > this.tileColumns) {
            count = this.tileColumns - col;
         }

         int tx = x;
         int cell = row * this.tileColumns + col;

         for(int i = 0; i < count; ++i) {
            // the buffer wraps around horizontally
            if(tx >= this.bufferWidth) {
               // With bufferWidth 192, 16 pixel tiles and x 160, the third tile lands at 0 instead
               // of 192.
               tx = 0;
            }

            if(cell >= 0 && cell < this.tiles.length) {
               int t = this.tiles[cell];
               int imgIndex = (t & 0xFF000000) >>> 24;
               if(imgIndex >= 0) {
                  Drawing.drawTile(this.bufferGraphics, imgIndex, (t & 0xFF0000) >>> 16, tx, y, this.tileWidth, this.tileHeight, 0);
               }
            }

            ++cell;
            tx += this.tileWidth;
         }

      }
   }

   /**
    * Column counterpart of drawTileRow: walks down one map column with a stride of tileColumns
    * cells, wraps y to 0 at bufferHeight and clips at the bottom map edge; x never wraps.
    */
   public void drawTileColumn(int x, int y, int col, int row, int count) {
      if(col < this.tileColumns) {
         if(count + row > this.tileRows) {
            count = this.tileRows - row;
         }

         int tx = x;
         int cell = row * this.tileColumns + col;

         for(int i = 0; i < count; ++i) {
            // the buffer wraps around vertically
            if(y >= this.bufferHeight) {
               y = 0;
            }

            if(cell >= 0 && cell < this.tiles.length) {
               int t = this.tiles[cell];
               int imgIndex = (t & 0xFF000000) >>> 24;
               if(imgIndex >= 0) {
                  Drawing.drawTile(this.bufferGraphics, imgIndex, (t & 0xFF0000) >>> 16, tx, y, this.tileWidth, this.tileHeight, 0);
               }
            }

            cell += this.tileColumns;
            y += this.tileHeight;
         }

      }
   }

   /**
    * Pixel to tile by integer division: (40, 33) with 16 pixel tiles tests row 2, column 2.
    */
   public boolean isBlockedPixel(int x, int y) {
      return this.isBlockedTile(y / this.tileHeight, x / this.tileWidth);
   }

   public boolean isBlockedTile(int row, int col) {
      int idx = row * this.tileColumns + col;
      // A nonzero collision byte blocks; an index past the end of the grid also counts as blocked,
      // so the area below the map is solid.
      return idx >= this.tiles.length?true:(this.tiles[idx] & 255) > 0;
   }

   /**
    * Returns true on the first collisionShapes rectangle the query box overlaps, testing them in
    * stored order.
    */
   public boolean hitsCollisionShape(int x, int y, int w, int h) {
      int count = this.collisionShapes.count;

      for(int i = 0; i < count; ++i) {
         if(Clipper.rectsIntersect(x, y, w, h, this.collisionShapes.rects[i].x, this.collisionShapes.rects[i].y, this.collisionShapes.rects[i].width, this.collisionShapes.rects[i].height)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Tests only active objectTable entries with a negative role type, the same entries
    * buildDrawSlots adds as type 2 commands. A null query returns false without touching
    * selectedIndex.
    */
   public boolean hitsStaticObject(Rect q) {
      if(q == null) {
         return false;
      } else {
         int count = this.objectTable.count;
         Rect r = null;

         for(int i = 0; i < count; ++i) {
            if(this.objectTable.active[i] && this.objectTable.roleTypes[i] < 0) {
               r = this.objectTable.getBounds(i);
               if(r != null && Clipper.intersects(q, r)) {
                  this.selectedIndex = i;
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Returns the roleId of the first role whose bounds touch a one pixel strip dx pixels ahead in
    * direction dir, or -1. fixedList is checked before dynamicList. Only hits in dynamicList
    * update collidedIndex, and only when recordHit is set.
    */
   public int tryMoveObject(Role self, int dx, byte dir, boolean recordHit) {
      // The mover and any role without a sprite are never reported. The mover's bounds are taken
      // at its current position; dx only places the strip ahead, and the mover's position is not
      // changed.
      int count = this.fixedList.size();
      Role role = null;
      Rect moved = self.sprite.getBounds(self.posX, self.posY);
      Rect other = null;
      // turn the bounds into a one pixel wide strip on the side being moved towards
      switch(dir) {
      // Up: the strip sits dx pixels above the top edge.
      case 0:
         moved.y -= dx;
         moved.height = 1;
         break;
      case 1:
         // Moving down from y = 100 with height 16 and dx = 4 puts the strip at y = 119.
         moved.y += dx + moved.height - 1;
         moved.height = 1;
         break;
      // Left: the strip sits dx pixels left of the left edge, and right mirrors case 1. Any other
      // dir keeps the full bounds.
      case 2:
         moved.x -= dx;
         moved.width = 1;
         break;
      case 3:
         moved.x += dx + moved.width - 1;
         moved.width = 1;
      }

      for(int id = 0; id < count; ++id) {
         role = (Role)this.fixedList.get(id);
         if(role != self && role.sprite != null) {
            other = role.sprite.getBounds(role.posX, role.posY);
            if(other != null && Clipper.intersects(moved, other)) {
               return role.roleId;
            }
         }
      }

      Enumeration e = this.dynamicList.elements();

      while(e.hasMoreElements()) {
         role = (Role)e.nextElement();
         if(role != self && role.sprite != null) {
            other = role.sprite.getBounds(role.posX, role.posY);
            if(other == null) {
               continue;
            }

            if(Clipper.intersects(moved, other)) {
               int hitId = role.roleId;
               if(recordHit) {
                  // A dynamic role in mode 2 records the mover's id instead of its own, while the
                  // return value is still the hit role's id.
                  switch(role.stats.mode) {
                  case 2:
                     this.collidedIndex = self.roleId;
                     break;
                  default:
                     this.collidedIndex = role.roleId;
                  }
               }

               return hitId;
            }
         }
      }

      return -1;
   }

   /**
    * Tests only fixedList, with no check for the caller's own role, and returns on the first
    * overlap.
    */
   public boolean overlapsAnyObject(Rect rect) {
      int count = this.fixedList.size();
      Role role = null;
      Rect r = null;

      for(int i = 0; i < count; ++i) {
         role = (Role)this.fixedList.get(i);
         r = role.sprite.getBounds(role.posX, role.posY);
         if(Clipper.intersects(rect, r)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Works only while both axes are idle. The 3 glide back onto the grid comes first, then
    * whole-tile moves toward targetTileX and targetTileY, then the 4 glide; the result tells
    * whether any direction was set.
    */
   public boolean updateScrollTarget() {
      if(this.frozen) {
         return false;
      } else {
         boolean changed = false;
         if(this.scrollDirX == 0 && this.scrollDirY == 0) {
            // A view leaving a map edge off the tile grid first glides back onto it (3). Once the
            // tile window is at its target, the remaining sub-tile distance to a map edge is
            // covered by the 4 glide rather than by whole tile steps.
            if(this.targetPixelY != this.viewPixelY && this.viewPixelY == this.pixelHeight - Config.screenHeight && this.viewPixelY != this.tileY * this.tileHeight) {
               // A map smaller than the screen on this axis has a negative limit, so it never
               // glides.
               if(this.pixelHeight - Config.screenHeight < 0) {
                  ;
               } else {
                  this.scrollDirY = 3;
                  this.scrollStep = this.stepSize;
                  changed = true;
               }
            }

            if(this.targetPixelX != this.viewPixelX && this.viewPixelX == this.pixelWidth - Config.screenWidth && this.viewPixelX != this.tileX * this.tileWidth) {
               if(this.pixelWidth - Config.screenWidth < 0) {
                  ;
               } else {
                  this.scrollDirX = 3;
                  this.scrollStep = this.stepSize;
                  changed = true;
               }
            }

            if(changed) {
               ;
            } else if(this.tileX == this.targetTileX && this.tileY == this.targetTileY) {
               if(this.targetPixelY != this.viewPixelY && this.targetPixelY == this.pixelHeight - Config.screenHeight) {
                  this.scrollDirY = 4;
                  this.scrollStep = this.stepSize;
                  changed = true;
               }

               if(this.targetPixelX != this.viewPixelX && this.targetPixelX == this.pixelWidth - Config.screenWidth) {
                  this.scrollDirX = 4;
                  this.scrollStep = this.stepSize;
                  changed = true;
               }
            } else {
               // A tile move uses the current stepSize: 16 pixel tiles with stepSize 4 take 4
               // frames per tile. X and Y can start together, which moves the view diagonally by
               // one tile.
               this.scrollStep = this.stepSize;
               this.scrollStepsX = this.tileWidth / this.scrollStep;
               this.scrollStepsY = this.tileHeight / this.scrollStep;
               this.scrollDoneX = 0;
               this.scrollDoneY = 0;
               // 1 lowers tileX toward the target and 2 raises it; an axis already at its target
               // tile stays idle.
               if(this.tileX > this.targetTileX) {
                  this.scrollDirX = 1;
                  changed = true;
               } else if(this.tileX < this.targetTileX) {
                  this.scrollDirX = 2;
                  changed = true;
               }

               if(this.tileY > this.targetTileY) {
                  this.scrollDirY = 1;
                  changed = true;
               } else if(this.tileY < this.targetTileY) {
                  this.scrollDirY = 2;
                  changed = true;
               }
            }
         }

         return changed;
      }
   }

   /**
    * When not frozen, clears dirty and passes the tile's top-left pixel to setScrollTarget; the
    * row is given first.
    */
   public void scrollToTile(int row, int col, int step) {
      if(!this.frozen) {
         this.dirty = false;
         this.setScrollTarget(col * this.tileWidth, row * this.tileHeight, step);
      }
   }

   /**
    * Sets only the target; the scrolling toward it happens in updateScrollTarget and stepScroll.
    * On an axis where the map fits on screen, the old target is kept.
    */
   public void setScrollTarget(int x, int y, int step) {
      if(!this.frozen) {
         this.setStepSize(step);
         if(this.pixelWidth > Config.screenWidth) {
            // The window is chosen so the point lands mid-screen: (bufferWidth - tileWidth) >> 1
            // is half the rounded-up screen width. With a 176 pixel screen, 16 pixel tiles, a 480
            // pixel map and x 200, targetTileX is (200 - 88) / 16 = 7 and targetPixelX is 112.
            this.targetTileX = (x - (this.bufferWidth - this.tileWidth >> 1)) / this.tileWidth;
            this.targetPixelX = x;
            this.targetPixelX -= Config.screenWidth >> 1;
            // Near the far edge the pixel target is clamped instead: x 440 gives targetPixelX 480
            // - 176 = 304, and the tile window of 22 is then cut below to 30 - 12 + 1 = 19.
            if(this.targetPixelX + Config.screenWidth > this.pixelWidth) {
               this.targetPixelX = this.pixelWidth - Config.screenWidth;
            } else {
               this.targetPixelX = this.targetTileX * this.tileWidth;
            }

            if(this.targetPixelX < 0) {
               this.targetPixelX = 0;
            }

            if(this.targetTileX < 0) {
               this.targetTileX = 0;
            }

            // This cap leaves the window's last slot one column past the map, and drawTileRow and
            // drawTileColumn clip that column.
            if(this.targetTileX + this.bufferTilesX > this.tileColumns) {
               this.targetTileX = this.tileColumns - this.bufferTilesX + 1;
            }
         }

         if(this.pixelHeight > Config.screenHeight) {
            this.targetTileY = (y - (this.bufferHeight - this.tileHeight >> 1)) / this.tileHeight;
            this.targetPixelY = y;
            this.targetPixelY -= Config.screenHeight >> 1;
            if(this.targetPixelY + Config.screenHeight > this.pixelHeight) {
               this.targetPixelY = this.pixelHeight - Config.screenHeight;
            } else {
               this.targetPixelY = this.targetTileY * this.tileHeight;
            }

            if(this.targetPixelY < 0) {
               this.targetPixelY = 0;
            }

            if(this.targetTileY < 0) {
               this.targetTileY = 0;
            }

            if(this.targetTileY + this.bufferTilesY > this.tileRows) {
               this.targetTileY = this.tileRows - this.bufferTilesY + 1;
            }
         }

      }
   }

   /**
    * Glide moves also count here, since they show only in scrollDirX and scrollDirY.
    */
   public boolean isScrolling() {
      return this.scrollDirX != 0 || this.scrollDirY != 0 || this.tileX != this.targetTileX || this.tileY != this.targetTileY;
   }

   /**
    * Advances each axis by at most one step. Returns true when either axis took a step that did
    * not finish its tile; a finished tile, a glide or an idle axis leaves it false, which lets
    * updateScrollTarget start the next move in the same call.
    */
   public boolean stepScroll() {
      boolean ok = false;
      switch(this.scrollDirX) {
      case 0:
         break;
      case 1:
         // At the left edge the move ends with no step taken.
         if(this.viewPixelX == 0) {
            this.scrollDirX = 0;
            break;
         } else {
            // On the first step of a tile, the ring origin moves back one slot, wrapping from 0 to
            // the last slot, and the entering map column is painted there before the view moves.
            if(this.scrollDoneX == 0) {
               this.bufferOffsetX -= this.tileWidth;
               if(this.bufferOffsetX < 0) {
                  this.bufferOffsetX = this.bufferWidth - this.tileWidth;
               }

               --this.tileX;
               this.drawTileColumn(this.bufferOffsetX, this.bufferOffsetY, this.tileX, this.tileY, this.bufferTilesY);
            }

            this.viewPixelX -= this.scrollStep;
            ++this.scrollDoneX;
            // After scrollStepsX steps the axis goes idle; tileX already changed on the first
            // step.
            if(this.scrollDoneX == this.scrollStepsX) {
               this.scrollDirX = 0;
               break;
            }

            ok = true;
            break;
         }
      case 2:
         // Stops once viewPixelX + screenWidth reaches pixelWidth + tileWidth.
         if(this.viewPixelX + Config.screenWidth - this.tileWidth >= this.pixelWidth) {
            this.scrollDirX = 0;
            break;
         } else {
            // On the first step, map column tileX + bufferTilesX - 1 is painted into the slot just
            // before bufferOffsetX, which is that column's slot in a ring of bufferTilesX slots;
            // tileX and the ring origin advance only after the last step.
            if(this.scrollDoneX == 0) {
               if(this.bufferOffsetX - this.tileWidth < 0) {
                  this.drawTileColumn(this.bufferWidth - this.tileWidth, this.bufferOffsetY, this.tileX + this.bufferTilesX - 1, this.tileY, this.bufferTilesY);
               } else {
                  this.drawTileColumn(this.bufferOffsetX - this.tileWidth, this.bufferOffsetY, this.tileX + this.bufferTilesX - 1, this.tileY, this.bufferTilesY);
               }
            }

            this.viewPixelX += this.scrollStep;
            ++this.scrollDoneX;
            if(this.scrollDoneX == this.scrollStepsX) {
               this.bufferOffsetX += this.tileWidth;
               if(this.bufferOffsetX > this.bufferWidth) {
                  this.bufferOffsetX = this.tileWidth;
               }

               this.scrollDirX = 0;
               ++this.tileX;
               break;
            }

            ok = true;
            break;
         }
      // Glides back to pixelWidth - bufferOriginX without any repaint: with a 480 pixel map, a 170
      // pixel screen and 16 pixel tiles, bufferOriginX is 176, so a view at 310 stops at 304 = 19
      // * 16.
      case 3:
         this.viewPixelX -= this.scrollStep;
         if(this.viewPixelX <= this.pixelWidth - this.bufferTilesX * this.tileWidth + this.tileWidth) {
            this.viewPixelX = this.pixelWidth - this.bufferTilesX * this.tileWidth + this.tileWidth;
            this.scrollDirX = 0;
         }
         break;
      // Glides forward to pixelWidth - screenWidth and clamps the last step; it does no repaint
      // and leaves tileX unchanged.
      case 4:
         this.viewPixelX += this.scrollStep;
         if(this.viewPixelX >= this.pixelWidth - Config.screenWidth) {
            this.viewPixelX = this.pixelWidth - Config.screenWidth;
            this.scrollDirX = 0;
         }
         break;
      default:
         break;
      }

      // The Y axis repeats the X cases, using rows, tileY and bufferOffsetY.
      switch(this.scrollDirY) {
      case 0:
         break;
      case 1:
         if(this.viewPixelY == 0) {
            this.scrollDirY = 0;
            break;
         } else {
            if(this.scrollDoneY == 0) {
               this.bufferOffsetY -= this.tileHeight;
               if(this.bufferOffsetY < 0) {
                  this.bufferOffsetY = this.bufferHeight - this.tileHeight;
               }

               --this.tileY;
               this.drawTileRow(this.bufferOffsetX, this.bufferOffsetY, this.tileY, this.tileX, this.bufferTilesX);
            }

            this.viewPixelY -= this.scrollStep;
            ++this.scrollDoneY;
            if(this.scrollDoneY == this.scrollStepsY) {
               this.scrollDirY = 0;
               break;
            }

            ok = true;
            break;
         }
      // Stops once viewPixelY + screenHeight reaches pixelHeight.
      case 2:
         if(this.viewPixelY + Config.screenHeight >= this.pixelHeight) {
            this.scrollDirY = 0;
            break;
         } else {
            if(this.scrollDoneY == 0) {
               if(this.bufferOffsetY - this.tileHeight < 0) {
                  this.drawTileRow(this.bufferOffsetX, this.bufferHeight - this.tileHeight, this.tileY + this.bufferTilesY - 1, this.tileX, this.bufferTilesX);
               } else {
                  this.drawTileRow(this.bufferOffsetX, this.bufferOffsetY - this.tileHeight, this.tileY + this.bufferTilesY - 1, this.tileX, this.bufferTilesX);
               }
            }

            this.viewPixelY += this.scrollStep;
            ++this.scrollDoneY;
            if(this.scrollDoneY == this.scrollStepsY) {
               this.bufferOffsetY += this.tileHeight;
               if(this.bufferOffsetY > this.bufferHeight) {
                  this.bufferOffsetY = this.tileHeight;
               }

               this.scrollDirY = 0;
               ++this.tileY;
               break;
            }

            ok = true;
            break;
         }
      case 3:
         this.viewPixelY -= this.scrollStep;
         if(this.viewPixelY <= this.pixelHeight - this.bufferTilesY * this.tileHeight + this.tileHeight) {
            this.viewPixelY = this.pixelHeight - this.bufferTilesY * this.tileHeight + this.tileHeight;
            this.scrollDirY = 0;
         }
         break;
      case 4:
         this.viewPixelY += this.scrollStep;
         if(this.viewPixelY >= this.pixelHeight - Config.screenHeight) {
            this.viewPixelY = this.pixelHeight - Config.screenHeight;
            this.scrollDirY = 0;
         }
         break;
      default:
         break;
      }

      // The next move is chosen only when no axis made an unfinished step, so tile moves chain
      // frame after frame until the target is reached.
      if(!ok) {
         this.updateScrollTarget();
      }

      return ok;
   }

   /**
    * Also points the role back at this map; the id is the key that drawLayer and removeObject use.
    */
   public void addObject(int id, Role role) {
      role.map = this;
      this.dynamicList.put(id, role);
   }

   /**
    * Unknown ids are ignored; a stored role loses its map reference before it is removed.
    */
   public void removeObject(int id) {
      if(this.dynamicList.containsKey(id)) {
         Role role = (Role)this.dynamicList.get(id);
         if(role != null) {
            role.map = null;
         }

         this.dynamicList.remove(id);
      }
   }

   /**
    * Rebuilds all three lists from scratch for the current view: visible middle-layer pieces go to
    * list 2, and static objects and roles go to the list of their layer. Each add passes a type
    * that drawLayer switches on (0 tile piece, 2 static object, 3 role) and a y value, which is
    * the bottom edge or, for roles, posY.
    */
   public void buildDrawSlots(DrawCommand[] cmds) {
      cmds[0].count = 0;
      cmds[0].clear();
      cmds[2].count = 0;
      cmds[2].clear();
      cmds[1].count = 0;
      cmds[1].clear();
      if(this.viewRect == null) {
         this.viewRect = Rect.create(this.viewPixelX, this.viewPixelY, Config.screenWidth, Config.screenHeight);
      } else {
         this.viewRect.x = this.viewPixelX;
         this.viewRect.y = this.viewPixelY;
         this.viewRect.width = Config.screenWidth;
         this.viewRect.height = Config.screenHeight;
      }

      if(this.tileRect == null) {
         this.tileRect = new Rect();
      }

      if(this.tmpRect == null) {
         this.tmpRect = new Rect();
      }

      for(int i = 0; i < this.middleLayer.count; ++i) {
         this.middleLayer.getBounds(i, this.tileRect);
         if(Clipper.intersects(this.viewRect, this.tileRect)) {
            this.middleLayer.getBounds(i, this.tmpRect);
            cmds[2].add(i, (byte)0, this.tmpRect.y + this.tmpRect.height);
         }
      }

      int objectCount = this.objectTable.count;

      for(int i = 0; i < objectCount; ++i) {
         // Static objects are culled against a box the size of the ring at the view, which is
         // larger than viewRect by the spare tile.
         if(this.objectTable.roleTypes[i] < 0 && Clipper.rectsIntersect(this.viewPixelX, this.viewPixelY, this.bufferWidth, this.bufferHeight, this.objectTable.posX[i] + this.objectTable.bounds[i].x, this.objectTable.posY[i] + this.objectTable.bounds[i].y, this.objectTable.bounds[i].width, this.objectTable.bounds[i].height)) {
            cmds[this.objectTable.layers[i]].add(i, (byte)2, this.objectTable.posY[i] + this.objectTable.bounds[i].y + this.objectTable.bounds[i].height);
         }
      }

      Role role = null;
      byte layer = 0;
      Enumeration roles = this.dynamicList.elements();

      while(roles.hasMoreElements()) {
         role = (Role)roles.nextElement();
         if(role.sprite != null) {
            // A role whose sprite image is not loaded gets it loaded here before its bounds are
            // read.
            if(role.sprite.image == null) {
               role.sprite.load();
               role.reloadSprite();
            }

            role.sprite.copyBounds(this.tileRect);
            // Roles with a negative posX skip the screen test and are always listed; the others
            // are listed only if their sprite bounds at their position overlap the screen.
            if(role.posX >= 0 && !Clipper.rectsIntersect(this.viewRect.x, this.viewRect.y, this.viewRect.width, this.viewRect.height, role.posX + this.tileRect.x, role.posY + this.tileRect.y, this.tileRect.width, this.tileRect.height)) {
               continue;
            }

            layer = role.sprite.layer;
            // A sprite layer of -1 falls back to list 2.
            if(layer == -1) {
               layer = 2;
            }

            cmds[layer].add(role.roleId, (byte)3, role.posY);
         }
      }

   }

   /**
    * Draws one list in stored order, starting at the head's next entry, so the head itself is
    * never drawn; x and y are the view origin that each item is drawn against.
    */
   public void drawLayer(byte index, Graphics g, int x, int y) {
      DrawCommand cmd = this.drawSlots[index].next;
      Role role = null;

      while(cmd != null) {
         switch(cmd.type) {
         case 0:
            this.middleLayer.drawObject(cmd.index, g, x, y);
            break;
         case 1:
         case 3:
            switch(cmd.type) {
            case 1:
               role = (Role)this.fixedList.get(cmd.index);
               break;
            case 3:
               role = (Role)this.dynamicList.get(cmd.index);
            }

            // A role id that is no longer in its table is skipped without drawing.
            if(role == null) {
               cmd = cmd.next;
               continue;
            }

            role.render(g, x, y);
            break;
         case 2:
            this.objectTable.draw(cmd.index, g, x, y);
         }

         cmd = cmd.next;
      }
   }

   /**
    * The x and y arguments are replaced by the view position. One call advances the scroll one
    * step, draws the frame and then rebuilds the draw lists, so the lists drawn here come from the
    * previous call or from redrawAt.
    */
   public void paintView(Graphics g, int x, int y) {
      this.stepScroll();
      x = this.viewPixelX;
      y = this.viewPixelY;
      // Screen x of map column tileX: with tileX 7, 16 pixel tiles and viewPixelX 116 it is -4.
      int bufferX = this.tileX * this.tileWidth - x;
      int bufferY = this.tileY * this.tileHeight - y;
      // For a map smaller than the screen, the ring is placed at the centering margin instead.
      if(this.offsetX > 0) {
         bufferX = this.offsetX - x;
      }

      if(this.offsetY > 0) {
         bufferY = this.offsetY - y;
      }

      int vx = 0;
      int vy = 0;
      // Both parts shift the same way on screen: the view origin grows by vx while the ring's
      // screen position drops by vx.
      if(this.shaking) {
         vx = Clipper.random(0, 4);
         vy = Clipper.random(0, 4);
         if(Clipper.random(0, 100) > 50) {
            vx = -vx;
         }

         if(Clipper.random(0, 100) > 50) {
            vy = -vy;
         }

         x += vx;
         y += vy;
         bufferX -= vx;
         bufferY -= vy;
         // A shakeTime of 400 lasts 5 frames.
         this.shakeTime -= 80;
         if(this.shakeTime <= 0) {
            this.shakeTime = 0;
            this.shaking = false;
         }
      }

      // Black background first, so anything the ring does not cover stays black.
      Drawing.fillRect(g, 0, 0, Config.screenWidth, Config.screenHeight, 0, true);
      g.setClip(0, 0, Config.screenWidth, Config.screenHeight);
      // the buffer is a ring, so it is drawn four times to cover the wrap-around
      g.drawImage(this.bufferImage, bufferX - this.bufferOffsetX, bufferY - this.bufferOffsetY, 0);
      // With bufferWidth 192 and bufferOffsetX 48, buffer columns 48 to 191 land from bufferX
      // onward, and the second copy puts columns 0 to 47 right after them at bufferX + 144.
      int bx = this.bufferWidth - this.bufferOffsetX;
      int by = this.bufferHeight - this.bufferOffsetY;
      g.drawImage(this.bufferImage, bufferX + bx, bufferY - this.bufferOffsetY, 0);
      g.drawImage(this.bufferImage, bufferX - this.bufferOffsetX, bufferY + by, 0);
      g.drawImage(this.bufferImage, bufferX + bx, bufferY + by, 0);
      // The draw order decides what covers what: bottom tiles, list 0, middle tiles, list 2, top
      // tiles, then list 1 above everything.
      this.bottomLayer.draw(g, x - this.offsetX, y - this.offsetY, this.bufferWidth, this.bufferHeight);
      this.drawLayer((byte)0, g, x - this.offsetX, y - this.offsetY);
      this.middleLayer.draw(g, x - this.offsetX, y - this.offsetY, this.bufferWidth, this.bufferHeight);
      this.drawLayer((byte)2, g, x - this.offsetX, y - this.offsetY);
      this.topLayer.draw(g, x - this.offsetX, y - this.offsetY, this.bufferWidth, this.bufferHeight);
      this.drawLayer((byte)1, g, x - this.offsetX, y - this.offsetY);
      // The margins of a centered map are blacked out after the layers, hiding anything drawn
      // outside the map.
      if(this.offsetX > 0) {
         Drawing.fillRect(g, 0, 0, this.offsetX, this.bufferImage.getHeight(), 0, true);
         Drawing.fillRect(g, Config.screenWidth - this.offsetX, 0, this.offsetX, this.bufferImage.getHeight(), 0, true);
      }

      if(this.offsetY > 0) {
         Drawing.fillRect(g, 0, 0, this.bufferImage.getWidth(), this.offsetY, 0, true);
         Drawing.fillRect(g, 0, Config.screenHeight - this.offsetY, this.bufferImage.getWidth(), this.offsetY, 0, true);
      }

      // objectTable.update runs after drawing, so any change it makes shows from the draw lists
      // built next.
      if(this.drawObjects) {
         this.objectTable.update();
      }

      this.buildDrawSlots(this.drawSlots);
   }

   /**
    * Reads the stream in one fixed order, so the order of fields here is the file layout.
    */
   public void readMap(DataInputStream input) {
      try {
         // Four header bytes are read and discarded.
         input.readByte();
         input.readByte();
         input.readByte();
         input.readByte();
         this.mapName = StreamUtils.readUtf16String(input);
         // Sizes are signed 16-bit values.
         this.pixelWidth = input.readShort();
         this.pixelHeight = input.readShort();
         // maps smaller than the screen are centered
         if(this.pixelWidth <= Config.screenWidth) {
            this.offsetX = Config.screenWidth - this.pixelWidth >> 1;
         } else {
            this.offsetX = 0;
         }

         if(this.pixelHeight <= Config.screenHeight) {
            this.offsetY = Config.screenHeight - this.pixelHeight >> 1;
         } else {
            this.offsetY = 0;
         }

         this.tileWidth = input.readShort();
         this.tileHeight = input.readShort();
         // Rows and columns are whole tiles from integer division, so any remainder is dropped;
         // the grid follows as one 32-bit int per cell, row by row.
         this.tileRows = this.pixelHeight / this.tileHeight;
         this.tileColumns = this.pixelWidth / this.tileWidth;
         int cellCount = this.tileRows * this.tileColumns;
         this.tiles = new int[cellCount];

         for(int i = 0; i < cellCount; ++i) {
            this.tiles[i] = input.readInt();
         }

         // Layers are stored bottom, top, middle, in that order; the object table is read last and
         // then attached to this map.
         this.bottomLayer = new TileLayer(input);
         this.topLayer = new TileLayer(input);
         this.middleLayer = new TileLayer(input);
         this.collisionShapes = new CollisionShapes(input);
         this.triggers = new ItemList(input);
         this.objectTable = new ObjectTable(input, this.mapId);
         this.objectTable.attach(this);
      } catch (Exception ignored) {
         // a broken map file leaves the remaining parts unset
      }

   }

   /**
    * Creates fresh role tables and three empty list heads; load calls this after readMap and
    * before sizing the ring.
    */
   public void allocateLists() {
      this.fixedList = new SimpleHashtable();
      this.dynamicList = new SimpleHashtable();
      this.drawSlots = new DrawCommand[3];

      for(int i = 0; i < this.drawSlots.length; ++i) {
         this.drawSlots[i] = new DrawCommand();
      }

   }

   /**
    * In restoring mode, only updates the scripts and mode of roles the context already holds and
    * adds nothing to dynamicList. Otherwise, static entries (negative role type) get a MapStat
    * with their layer, and the others get a role with position, facing from their first pose,
    * layer, mode and scripts, which is added to dynamicList.
    */
   public void loadObjects(ScriptInterpreter interp) {
      int count = this.objectTable.count;
      Role role = null;
      String initScript = null;
      MapStat stat = null;
      int i;
      if(interp.restoring) {
         for(i = 0; i < count; ++i) {
            if(this.objectTable.roleTypes[i] >= 0) {
               role = interp.context.roles.get(this.objectTable.roleIds[i]);
               if(role != null) {
                  role.bumpScript = this.objectTable.bumpScripts[i];
                  role.talkScript = this.objectTable.talkScripts[i];
                  // The table mode is remapped: 0 and 2 become 1, 1 becomes 0, and any other value
                  // is copied; restoreObjects uses the same rule.
                  switch(this.objectTable.modes[i]) {
                  case 0:
                  case 2:
                     role.stats.mode = 1;
                     break;
                  case 1:
                     role.stats.mode = 0;
                     break;
                  default:
                     role.stats.mode = this.objectTable.modes[i];
                  }
               }
            }
         }

      } else {
         for(i = 0; i < count; ++i) {
            if(this.objectTable.roleTypes[i] < 0) {
               stat = interp.context.mapStats.obtain(this.objectTable.objectKeys[i], this.objectTable.objectStates[i]);
               stat.layer = this.objectTable.layers[i];
            } else {
               stat = interp.context.mapStats.obtain(this.objectTable.objectKeys[i], this.objectTable.objectStates[i]);
               role = interp.context.roles.obtain(this.objectTable.roleIds[i], this.objectTable.roleTypes[i], this.objectTable.posX[i], this.objectTable.posY[i], this.mapDirection(this.objectTable.poses[i][0].direction), this.objectTable.objectKeys[i]);
               role.sprite.layer = this.objectTable.layers[i];
               switch(this.objectTable.modes[i]) {
               case 0:
               case 2:
                  role.stats.mode = 1;
                  break;
               case 1:
                  role.stats.mode = 0;
                  break;
               default:
                  role.stats.mode = this.objectTable.modes[i];
               }

               role.bumpScript = this.objectTable.bumpScripts[i];
               role.talkScript = this.objectTable.talkScripts[i];
               this.addObject(this.objectTable.roleIds[i], role);
               initScript = this.objectTable.initScripts[i];
               // Each init script runs right after its role is added and is then discarded, so it
               // sees only the roles added before it.
               if(initScript != null) {
                  interp.runFrameNamed(initScript);
                  interp.discardFrame(initScript);
               }
            }
         }

      }
   }

   /**
    * Like the normal branch of loadObjects, but only for entries whose active flag is set;
    * syncObjectStates writes that flag.
    */
   public void restoreObjects(ScriptInterpreter interp) {
      int count = this.objectTable.count;
      Role role = null;
      String initScript = null;
      MapStat stat = null;
      int i;

      for(i = 0; i < count; ++i) {
         if(this.objectTable.roleTypes[i] < 0) {
            if(this.objectTable.active[i]) {
               stat = interp.context.mapStats.obtain(this.objectTable.objectKeys[i], this.objectTable.objectStates[i]);
               stat.layer = this.objectTable.layers[i];
            }
         } else if(this.objectTable.active[i]) {
            stat = interp.context.mapStats.obtain(this.objectTable.objectKeys[i], this.objectTable.objectStates[i]);
            role = interp.context.roles.obtain(this.objectTable.roleIds[i], this.objectTable.roleTypes[i], this.objectTable.posX[i], this.objectTable.posY[i], this.mapDirection(this.objectTable.poses[i][0].direction), this.objectTable.objectKeys[i]);
            role.sprite.layer = this.objectTable.layers[i];
            switch(this.objectTable.modes[i]) {
            case 0:
            case 2:
               role.stats.mode = 1;
               break;
            case 1:
               role.stats.mode = 0;
               break;
            default:
               role.stats.mode = this.objectTable.modes[i];
            }

            role.bumpScript = this.objectTable.bumpScripts[i];
            role.talkScript = this.objectTable.talkScripts[i];
            this.addObject(this.objectTable.roleIds[i], role);
            initScript = this.objectTable.initScripts[i];
            if(initScript != null) {
               interp.runFrameNamed(initScript);
               interp.discardFrame(initScript);
            }
         }
      }

   }

   /**
    * Directions 0, 2 and 3 pass through; 1 and any other value give 1.
    */
   public byte mapDirection(byte dir) {
      switch(dir) {
      case 0:
         return 0;
      case 1:
      default:
         return 1;
      case 2:
         return 2;
      case 3:
         return 3;
      }
   }

   /**
    * Copies object presence back into objectTable.active: static entries take their flag from
    * mapStats, and role entries are removed from the context's roles and count as active only if
    * dynamicList still holds their id. It uses the global interpreter rather than a passed one.
    */
   public void syncObjectStates() {
      if(this.objectTable != null) {
         ScriptInterpreter interp = Game.instance.interpreter;
         int count = this.objectTable.count;

         for(int i = 0; i < count; ++i) {
            if(this.objectTable.roleTypes[i] < 0) {
               this.objectTable.active[i] = interp.context.mapStats.isActive(this.objectTable.objectKeys[i]);
            } else {
               interp.context.roles.remove(this.objectTable.roleIds[i]);
               interp.context.mapStats.isActive(this.objectTable.objectKeys[i]);
               this.objectTable.active[i] = this.dynamicList.containsKey(this.objectTable.roleIds[i]);
            }
         }

      }
   }

   /**
    * Leaves tileX, tileY and the view position alone, which redrawAt sets, and the target pixels,
    * by which redrawAt keeps a view at the bottom edge.
    */
   public void resetScrollState() {
      // Targets go back to tile 0, and the ring offsets are zeroed to match a ring that starts at
      // slot 0.
      this.scrollDirX = 0;
      this.scrollStepsX = 0;
      this.scrollDoneX = 0;
      this.scrollDirY = 0;
      this.scrollStepsY = 0;
      this.scrollDoneY = 0;
      this.targetTileX = 0;
      this.targetTileY = 0;
      this.pendingX = 0;
      this.pendingY = 0;
      this.bufferOffsetX = 0;
      this.bufferOffsetY = 0;
   }
}
