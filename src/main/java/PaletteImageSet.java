/*
 * Holds a sprite sheet that can be recoloured by swapping the palette inside its PNG data. load
 * reads module rectangles, palettes and PNG bytes from a stream, then selects palette 0.
 * setPalette builds and caches one Image per palette by patching the PNG's palette chunk and
 * recomputing its CRC-32, and frees the raw bytes once every palette has an image. draw cuts a
 * module out of the current image using the per-module size and position tables. Sets without
 * palettes hold a single decoded image instead.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PaletteImageSet
{
	/**
	 * True when the stream's first byte is 0; only such sets read their own rectangles, while
	 * others borrow them through copyFrom.
	 */
	private boolean isNormal;
	private short moduleCount;
	/**
	 * Width and height of each module, two entries per module; used as the default draw size.
	 */
	private short[] srcRects;
	/**
	 * Source x and y of each module within the sheet image, two entries per module.
	 */
	private short[] dstRects;
	private byte palCount;
	/**
	 * Bytes per palette; zero or less means there are no palettes and only a single image.
	 */
	private short paletteLength;
	private byte[] paletteData;
	private byte[] pngData;
	private Image[] palImages;
	private Image[] moduleImages;
	/**
	 * Set to -1 in load so that the first setPalette(0) is not skipped as unchanged.
	 */
	private int currentPal;
	private Image currentImage;
	private boolean loaded;
	private static int[] crcTable;
	
	public final void setPalette( final int currentPal )
	{
		if( this.paletteLength <= 0 )
		{
			return;
		}
		// An unchanged index returns before the range check, and so does any index when there are
		// no palettes.
		if( currentPal == this.currentPal )
		{
			return;
		}
		if( currentPal >= 0 && currentPal < this.palCount )
		{
			if( currentPal != this.currentPal )
			{
				this.currentPal = currentPal;
				this.currentImage = null;
				if( !this.loaded )
				{
					// A cached palette image is reused; only the first request for an index
					// decodes PNG data.
					if( this.palImages[this.currentPal] != null )
					{
						this.currentImage = this.palImages[this.currentPal];
						return;
					}
					patchPng(this.pngData, this.paletteData, this.currentPal, this.paletteLength);
					this.currentImage = (this.palImages[this.currentPal] = Image.createImage(this.pngData, 0, this.pngData.length));
					// Raw data is only needed until every palette has been built
					for( int i = 0; i < this.palCount; ++i )
					{
						if( this.palImages[i] == null )
						{
							return;
						}
					}
					this.paletteData = null;
					this.pngData = null;
				}
			}
			return;
		}
		throw new IllegalArgumentException("ContractionMLG->setPallette():Pallette index is illegal!");
	}
	
	// Copies the chosen palette into the PNG's PLTE chunk and updates the chunk CRC
	private void patchPng( final byte[] png, final byte[] palettes, final int palIndex, final int palLength )
	{
		// Skips the 8-byte PNG signature; each chunk is a 4-byte big-endian length, a 4-byte type,
		// the data and a 4-byte CRC.
		int offset = 8;
		while( true )
		{
			final int chunkLength = ((png[offset] & 0xFF) << 24) + ((png[offset + 1] & 0xFF) << 16) + ((png[offset + 2] & 0xFF) << 8) + (png[offset + 3] & 0xFF);
			if( png[offset + 4] == 80 && png[offset + 5] == 76 && png[offset + 6] == 84 && png[offset + 7] == 69 )
			{
				// Copies as many bytes as the chunk holds from this palette's slice, which starts
				// at palIndex*palLength; with 48-byte palettes, for example, palette 2 starts at
				// byte 96. The CRC covers the type and the data, 4+length bytes starting at the
				// type.
				System.arraycopy(palettes, palIndex * palLength, png, offset + 4 + 4, chunkLength);
				writeCrc(png, offset + 4, 4 + chunkLength);
				return;
			}
			// Steps past length, type, data and CRC: a 768-byte chunk at offset 33 leads to the
			// next chunk at 813.
			offset += 8 + chunkLength + 4;
		}
	}
	
	/**
	 * Reflected CRC-32 table as PNG uses it, built once on the first writeCrc call.
	 */
	private static void buildCrcTable()
	{
		PaletteImageSet.crcTable = new int[256];
		for( int i = 0; i < 256; ++i )
		{
			int c = i;
			for( int j = 0; j < 8; ++j )
			{
				if( ( c & 0x1 ) == 0x1 )
				{
					c = (0xEDB88320 ^ c >>> 1);
				}
				else
				{
					c >>>= 1;
				}
			}
			PaletteImageSet.crcTable[i] = c;
		}
	}
	
	private static void writeCrc( final byte[] data, final int start, final int length )
	{
		// Starts with all bits set and is inverted at the end, as CRC-32 requires.
		int crc = -1;
		final int end = length + start;
		if( PaletteImageSet.crcTable == null )
		{
			buildCrcTable();
		}
		for( int i = start; i < end; ++i )
		{
			crc = (PaletteImageSet.crcTable[(crc ^ data[i]) & 0xFF] ^ crc >>> 8);
		}
		final int value = ~crc;
		// Stored big-endian right after the covered bytes, which is where a PNG chunk keeps its
		// CRC.
		data[end] = (byte)((value & 0xFF000000) >> 24);
		data[end + 1] = (byte)((value & 0xFF0000) >> 16);
		data[end + 2] = (byte)((value & 0xFF00) >> 8);
		data[end + 3] = (byte)(value & 0xFF);
	}
	
	public final void copyFrom( final PaletteImageSet set, final int palIndex )
	{
		// Normal sets keep their own tables; any other set shares the source set's arrays instead
		// of copying them.
		if( !this.isNormal )
		{
			this.srcRects = set.srcRects;
			this.dstRects = set.dstRects;
			this.setPalette(palIndex);
		}
	}
	
	public final void draw( final Graphics graphics, final int module, final int x, final int y, int width, int height, final int transform, final int anchor )
	{
		// A negative width or height means the module's full size from srcRects.
		if( width < 0 )
		{
			width = this.srcRects[ module << 1 ];
		}
		if( height < 0 )
		{
			height = this.srcRects[ ( module << 1 ) + 1 ];
		}
		// With no current image it falls back to moduleImages, which holds one image per module
		// per palette at module + moduleCount*currentPal; for example, module 3 of 10 under
		// palette 1 is entry 13.
		if( this.currentImage == null )
		{
			Geometry.drawRegion(graphics, this.moduleImages[module + this.moduleCount * this.currentPal], 0, 0, width, height, x, y, transform, anchor);
			return;
		}
		final short srcX = this.dstRects[ module << 1 ];
		final short srcY = this.dstRects[ ( module << 1 ) + 1 ];
		Geometry.drawRegion(graphics, this.currentImage, srcX, srcY, width, height, x, y, transform, anchor);
	}
	
	public final int getWidth( final int module )
	{
		return this.srcRects[ module << 1 ];
	}
	
	public final int getHeight( final int module )
	{
		return this.srcRects[ ( module << 1 ) + 1 ];
	}
	
	public static final PaletteImageSet load( final DataInputStream dataInputStream ) throws Exception
	{
		PaletteImageSet set;
		( set = new PaletteImageSet() ).isNormal = ( dataInputStream.readByte() == 0 );
		set.moduleCount = dataInputStream.readShort();
		if( set.isNormal )
		{
			set.srcRects = new short[ set.moduleCount << 1 ];
			for( int i = 0; i < set.moduleCount; ++i )
			{
				set.srcRects[ i << 1 ] = dataInputStream.readShort();
				set.srcRects[ ( i << 1 ) + 1 ] = dataInputStream.readShort();
			}
			set.dstRects = new short[ set.moduleCount << 1 ];
			for( int i = 0; i < set.moduleCount; ++i )
			{
				set.dstRects[ i << 1 ] = dataInputStream.readShort();
				set.dstRects[ ( i << 1 ) + 1 ] = dataInputStream.readShort();
			}
		}
		set.palCount = dataInputStream.readByte();
		set.palImages = new Image[set.palCount];
		set.paletteLength = dataInputStream.readShort();
		new StringBuffer().append("mlg.moduleCount:").append(set.moduleCount).append(".mlg.palCount:").append(set.palCount).append(".mlg.isNormal:").append(set.isNormal).append("\u8c03\u8272\u677f\u957f\u5ea6\uff1a").append(set.paletteLength).toString();
		// With palettes, the stream holds palCount*paletteLength palette bytes, then an int length
		// and the PNG bytes; without them it holds only the length and the image bytes.
		if( set.paletteLength > 0 )
		{
			set.paletteData = new byte[set.palCount * set.paletteLength];
			dataInputStream.readFully(set.paletteData);
			set.pngData = new byte[dataInputStream.readInt()];
			dataInputStream.readFully(set.pngData);
			set.moduleImages = new Image[set.moduleCount * set.palCount];
			set.currentPal = -1;
			set.setPalette(0);
		}
		else
		{
			final byte[] array = new byte[dataInputStream.readInt()];
			dataInputStream.readFully(array);
			set.currentImage = Image.createImage(array, 0, array.length);
		}
		return set;
	}
	
	/**
	 * Drops every reference so the images and buffers can be garbage collected; the set cannot be
	 * drawn afterwards.
	 */
	public final void release()
	{
		this.srcRects = null;
		this.dstRects = null;
		this.paletteData = null;
		this.pngData = null;
		this.palImages = null;
		this.moduleImages = null;
		this.paletteData = null;
		this.pngData = null;
		this.currentImage = null;
		this.moduleImages = null;
	}
}
