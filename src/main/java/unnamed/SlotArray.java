package unnamed;

//holds a fixed number of cell rectangles and tile images, indexed by slot

public class SlotArray
{
	public Rect[] cells;
	
	public Tile[] images;
	
	public int size;
	
	/**
	 * Size 0 leaves both arrays null. getCell and copyCell then return null, while setCell and
	 * setImage throw.
	 */
	public SlotArray(int size)
	{
		this.size = size;
		
		if (size == 0)
		{
			cells = null;
			images = null;
		}
		else{
			this.cells = new Rect[size];
			this.images = new Tile[size];
		}
	}
	
	/**
	 * size is kept after the arrays go, so the getters return null from then on.
	 */
	public void clear()
	{
		if (cells != null)
		{
			for (int i = 0; i < cells.length; i++)
			{
				cells[i] = null;
			}
		}
		cells = null;
		
		if (images != null)
		{
			for (int i = 0; i < images.length; i++)
			{
				images[i] = null;
			}
		}
		images = null;
	}

	// maps a slot to a rectangle on the screen
	public void setCell(int idx, int x, int y, int width, int height)
	{
		if (cells[idx] != null)
		{
			//delete old instance first
			cells[idx] = null;
		}
		
		cells[idx] = new Rect(x, y, width, height);
	}

	// maps a slot to a tile image
	public void setImage(int idx, int imageId, int tile)
	{
		if (images[idx] != null)
		{
			//delete old instance first
			images[idx] = null;
		}
		
		images[idx] = Tile.create(imageId, tile);
	}
	
	// returns the cell for this slot, or null
	public Rect getCell(int idx)
	{
		if (idx >= 0 && idx < size)
		{
			if (cells == null)
			{
				return null;
			}
			return cells[idx];
		}
		else{
			return null;
		}
	}
	
	//copies the cell into the supplied rectangle and returns it
	public Rect copyCell(int idx, Rect toModify)
	{
		if (idx >= 0 && idx < size)
		{
			if (cells == null)
			{
				return null;
			}
			else{
				//copy inner co-ordinates into the supplied rectangle
				Rect.copy(toModify, cells[idx]);
				
				return toModify;
			}
		}
		else{
			return null;
		}
	}
}
