package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Static helpers with no per-instance state; the only field other code can change is random.
 */
public final class GameUtil {
	/**
	 * Sine of 0..90 degrees, scaled so 256 means 1.0; sin() folds every other angle onto this
	 * quarter wave, so it needs exactly 91 entries.
	 */
	private static final short sin_table[] = { 
		0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66,
        70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, 127, 131,
        135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187,
        190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 219, 221, 223, 226, 228,
        230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251,
        252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256};
	/**
	 * Created on first use by randomInt or randomBelow; assigning a seeded Random beforehand makes
	 * both repeat the same sequence.
	 */
	public static Random random;


/**
 * 
 * @param i	the lowest possible value
 * @param j		the upper bound (exclusive)
 * @return	a random integer from i up to j - 1; i if both are equal
 */
	public static int randomInt(int i, int j) {
		if (null == random)
            random = new Random();
        
        // Equal bounds return early, since a zero range would make the modulo divide by zero. The
        // mask keeps the value non-negative, so when i is less than j the result lies in i..j-1.
        if (i == j)
            return i;
        else            
        	return abs((random.nextInt()&0x7fffffff) % (j - i)) + i;
	}
/**
 * 
 * @param x1    rect1 x
 * @param y1	rect1 y
 * @param w1	rect1 width
 * @param h1	rect1 height
 * @param x2	rect2 x
 * @param y2	rect2 y
 * @param w2	rect2 width
 * @param h2	rect2 height
 * @return	true if the first rect intersects with the second, false if not
 */
	public static boolean rectsOverlap(int x1, int y1, int w1, int h1,
			int x2, int y2, int w2, int h2) {

		//return an AABB collision check
		return abs( (x1 << 1) + w1 - ((x2 << 1) + w2) ) < w1 + w2 && abs( (y1 << 1) + h1 - ((y2 << 1) + h2) ) < h1 + h2;
	}
/**
 * 
 * @param s	the relative filepath
 * @return the Image located; null on error
 */
    public static Image loadImage(String s) {
        try {
			// Any failure, including a missing resource, is logged and becomes null, so callers
			// must check the result.
			return Image.createImage(s);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
    }
 /**
  * 
  * @param s	the relative filepath
  * @return an array of bytes holding the read data;
  * 		null on error
  */
    public static byte[] readResourceBytes(String s) {
        InputStream stream = null;
        byte data[] = null;
        try {
            // The lookup goes through String's class, so s is resolved as a resource path from the
            // jar root when it starts with '/'.
            stream = s.getClass().getResourceAsStream(s);
            // Assumes available() reports the whole resource; readFully waits for all of it, where
            // one read() may give less.
            data = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);
            stream.close();
            return data;        
        }
        catch(Exception exception) {
            // A missing resource gives a null stream, so available() throws and the method answers
            // null.
            return null;
        }
    }
/**
 * 
 * @param s	the string to split
 * @param c	the delimiting character
 * @return	a vector of resulting segments
 */
     public static Vector splitString(String s, char c) {
        
        // if the line doesn't end in a separator, add one
        // The added trailing delimiter makes the loop below emit the last segment; "a,b" and
        // "a,b," both give [a, b], while "a,,b" keeps an empty middle entry.
        if (!s.endsWith(c+""))
            s += c;
        Vector v = new Vector(); //v should hold string objects
        int i = 0;
        int j = 0;
        while (j < s.length())   {
            if (s.charAt(j) == c) {
                // Segments are trimmed, so "a , b" gives [a, b].
                v.addElement(s.substring(i, j).trim());
                i = j + 1;
            }
            j++;
        }
        return v;
     }
/**
  * loadNamedResources
  * loads bin file selected; sub files handled
  * by strParam string array param
  * 
  * @param s	the relative filepath
  * @param strParam	the filenames to load
  * @return	an array of byte arrays corresponding to each of the specified
  * 		filenames
  * 
  * Format:
    	[INT_COUNT]
    	[UTF name1,name2,...,nameN,]
    	[INT_SIZE1][INT_SIZE2]...[INT_SIZEN]
    	[SIZE1 BYTES][SIZE2 BYTES]...[SIZEN BYTES]
    	(first and last byte of each block are swapped)
  */
    public static byte[][] loadNamedResources(String s, String[] strParam) {
    	// Requested names that the file never lists keep a null slot in the result.
    	byte ret[][] = new byte[strParam.length][];
        DataInputStream in = null;
        try 
        {
        	in = new DataInputStream(s.getClass().getResourceAsStream(s));

            // The name count comes from the file; every name in the string must end with a comma,
            // or the last one is dropped and stays null.
            String[]	names = new String[in.readInt()];
            int[]		indexSize = new int[names.length];

            // switch slashes in the filenames to ones Java likes more
            String	allNames = in.readUTF();	//read the string incl comma delims
            // Backslashes become forward slashes before matching, so requested names must use '/'.
            allNames = allNames.replace('\\', '/');

            int i = 0;
            int j = 0;
            int count = 0;

            // parse out the names
            while (j < allNames.length()) {
                if (allNames.charAt(j) == ',') {
                    // More comma-terminated names than the stored count overrun the array and make
                    // the whole load return null.
                    names[count] = allNames.substring(i, j);
                    i = j + 1;
                    count++;
                }
                j++;
            }

            // read in the index sizes
            for (int index=0; index<indexSize.length; index++)
            	indexSize[index] = in.readInt();
            
            // read/store byte arrays
            count = 0;
            // Blocks are in the same order as the names, so an unwanted block must be skipped by
            // its size to stay aligned with the next one.
            for (int index = 0; index < names.length; index++) 
            {
            	// get current byte array
                byte b[] = new byte[indexSize[index]];
                
                boolean found = false;
                for (int index2=0; index2<strParam.length; index2++)
                {
                	// Names are compared exactly, including case.
                	if (!names[index].equals(strParam[index2]))
                		continue;
                	
                	found = true;
                	break;
                }
                
                // if not needed, skip
                if (!found)
                {
                	in.skip(indexSize[index]);
                }
                // load this file
                else 
                {
	                // Swaps the first and last byte back, since the file stores them swapped; a
	                // zero-size block would fail here and make the whole load return null.
	                in.readFully(b, 0, indexSize[index]);
	                byte first = b[0];
	                b[0] = b[b.length - 1];
	                b[b.length - 1] = first;
	                
	                // One block can fill more than one requested slot if a name is asked for
	                // twice, and each filled slot counts toward the early return.
	                for (int index2=0; index2<strParam.length; index2++)
	                {
	                	if (!names[index].equals(strParam[index2]))
	                		continue;
	                	
	                	// add this to the return array
	                	ret[index2] = b;
	                	count++;
	                	
	        			// we've loaded enough, return
	        			if (count >= strParam.length)
	        			{
	        				in.close();
	        				// Stops as soon as every requested slot is filled, leaving later
	        				// blocks unread.
	        				return ret;
	        			}                	
	                }
                }
            }  
            in.close();
        } 
        catch (Exception exception) 
        {
        	exception.printStackTrace();
        	// When the resource is missing, in is null; the inner catch absorbs the failed close.
        	try { in.close(); } catch (Exception e) {}
        	return null;
        }
        return ret;
    }
    
    /*
     * table based sine in degrees,
     * scaled by 256
     */
	public static final int sin(int i) {
		// The angle sign is kept apart and the absolute angle looked up, because sine is odd:
		// sin(-30) == -sin(30).
		byte mode = (byte) (i >= 0 ? 1 : -1);		
		int j;
		
		// Folds into the first quadrant: 150 gives table[30], 200 gives -table[20], 300 gives
		// -table[60].
		if ((j = abs(i % 360)) <= 90)
			return sin_table[j] * mode;
		else if (j > 90 && j <= 180)
			return sin_table[180 - j] * mode;
		else if (j > 180 && j <= 270)
			return -sin_table[j - 180] * mode;
		else
			return -sin_table[360 - j] * mode;
	}
    
	public final static int cos(int i) {
		// Shifts by a quarter turn, so cos(0) reads sin(90), which is 256.
		return sin(i + 90);
	}

	/**
	 * Tangent scaled by 256. angleBetween only passes 1 to 181, where 90 is the one angle with cos
	 * 0, so 90 and 270 get fixed values instead of dividing.
	 */
	private static int tan(int i)  {
		if (i == 90)
			return 32640;
		if (i == 270)
			return -32640;
		else
			return (sin(i) * 256) / cos(i);
	}
	
	/**
	 * Returns degrees from 0 to 359, or -1 when the points are within one unit on both axes.
	 */
	public final static int angleBetween(int x1, int y1, int x2, int y2)  {
		int x = x2 - x1;
		int y = y2 - y1;
		
		// Near-vertical and near-horizontal offsets, within one unit, are settled without the
		// tangent search; -1 means both offsets are that small.
		if (abs(x) < 2)  {
			if (y > 0)
				return 90;  //90 degrees
			if (y < 0)
				return 270;  //270 degrees
			return -1;
		}
		if (abs(y) < 2)  {
			// On this axis 0 means the target is at smaller x and 180 means it is at larger x.
			if (x < 0)
				return 0;
			if (x > 0)
				return 180;
			return -1;
		}
			
		int i = 0;
		// A target at a negative y offset lands in the 180..359 half.
		if (y < 0)
			i += 180;
		// Slope scaled by 256 to match tan(); the loop below walks the angle from 180 down to find
		// where the tangent reaches this slope.
		int j = (y * 256) / x;
		
		for (int k = 0; k < 180; k++)
			if (tan(180 - k) < j && tan((180 - k) + 1) >= j)  {
				// The k - 1 places the result one step before the matching tangent; if no k
				// matches, i stays 0 or 180.
				i += k - 1;			
				break;
			}
		
		// 179 is folded to 0.
		if (i == 179)
			i = 0;
		return i;
	}
	
/**
 * 
 * @param s	a String to try
 * @return the parsed integer if the string is an integer. -1 on error
 */
	public static int parseIntSafe(String s) {
        // A failed parse and the text "-1" both give -1.
        try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return -1;
		}
	}
	
	/**
	 * Text beyond the int range, such as "ffffffff", throws inside Integer.valueOf and gives 0; a
	 * leading '-' is accepted, so "-ff" gives -255.
	 */
	public static int parseHexSafe(String s) {
		try {
			String temp = s.toLowerCase();
			// Converts through a decimal string; invalid hex gives 0, unlike parseIntSafe, which
			// gives -1.
			temp = Integer.valueOf(temp, 16).toString();
			return parseIntSafe(temp);			
		} catch (Exception e) {
			return 0;
		}
	}
	
	/**
	 * The length is decimal with no fixed width: "ab" with 255 gives "^20000ffab". Values above
	 * 0xffffff lose their high digits, and -1 gives "ffffff".
	 */
	public static String encodeEntry(String s, int i) {
		// Zero-padding keeps the last six hex digits, e.g. 255 becomes "0000ff"; the output is
		// "^", the decimal length of s, those digits, then s.
		String tmp = "000000"+Integer.toHexString(i);
		return 
		"^" + s.length() + tmp.substring(tmp.length() - 6) + s;		
	}
    
/**
 * 
 * @param bytearray	byte array to work on
 * @param i	index within of first byte of number
 * @return	the number, in signed format
 */
    public static int readShort(byte[] bytearray, int i) {
        // Big-endian; the high byte keeps its sign, so {0xFF,0xFE} gives -2.
        return bytearray[i++] << 8 | bytearray[i] & 0xff;
    }

	/**
	 * Big-endian; the first byte keeps its sign, so {0,0,1,0} gives 256 and four 0xFF bytes give
	 * -1.
	 */
	public static int readInt(byte[] bytearray, int i) 
    {
        return ((bytearray[i++] << 8 | 
        	   bytearray[i++] & 0xFF) << 8 |
               bytearray[i++] & 0xFF) << 8 | 
               bytearray[i] & 0xFF;
    }
   
	/**
	 * Stores the low 16 bits big-endian and returns the byte count so callers can advance their
	 * offset; 65535 reads back through readShort as -1.
	 */
	public static int writeShort(int val, byte[] bytearray, int i) 
    {
        bytearray[i++] = (byte)((val >> 8) & 0xff);
        bytearray[i] = (byte)(val & 0xff);
        return 2;
	}
	
	/**
	 * Big-endian counterpart of readInt; returns 4, the bytes written.
	 */
	public static int writeInt(int val, byte[] bytearray, int i) 
    {
        bytearray[i++] = (byte)((val >> 24) & 0xff);
        bytearray[i++] = (byte)((val >> 16) & 0xff);
        bytearray[i++] = (byte)((val >> 8) & 0xff);
        bytearray[i] = (byte)(val & 0xff);
        return 4;
	}
	
	/**
	 * Big-endian, most significant byte first; returns 8, the bytes written.
	 */
	public static int writeLong(long val, byte[] bytearray, int i) 
    {
        bytearray[i++] = (byte)((val >> 56) & 0xff);
        bytearray[i++] = (byte)((val >> 48) & 0xff);
        bytearray[i++] = (byte)((val >> 40) & 0xff);
        bytearray[i++] = (byte)((val >> 32) & 0xff);
        bytearray[i++] = (byte)((val >> 24) & 0xff);
        bytearray[i++] = (byte)((val >> 16) & 0xff);
        bytearray[i++] = (byte)((val >> 8) & 0xff);
        bytearray[i] = (byte)(val & 0xff);
        return 8;
	}	
	
	
	/*
     * Integer square root
     */
    public final static int isqrt(int value) {
        // Bit-by-bit integer square root; c starts at 4^10, so this holds only for inputs below
        // 2^22 (about 4.2 million), floor result, e.g. 10 gives 3.
        int a = value, b = 0, c = 0x100000;
        int ret = 0;
        do {
            ret = b + c;
            b >>= 1;
            if (ret <= a) {
                a -= ret;
                b += c;
            }
            c >>= 2;
        } while(c != 0);
        // b holds the floor root; a negative input never passes the ret <= a test and gives 0.
        return b;
    } 
    
/**
 * 
 * @param matrix	source/target
 * @param column	which column to sort by
 * @param type		negative = descending, otherwise ascending
 */
    public final static void sortRowsByColumn(int[][] matrix, int column, int type) 
    {
    	// Rows are compared by one column only; a type of 0 or more sorts ascending.
    	boolean flag;
        int[] tmp;

        //bubblesort
        for (int m1 = matrix.length-1; m1 >= 0; m1--) 
        {
        	// Bubble sort: each pass moves the extreme value to position m1. Equal values are not
        	// swapped, so the sort is stable.
        	for (int m2 = 0; m2 < m1; m2++) 
        	{
        		//sort descending
        		if (type < 0)
        			flag = matrix[m2][column] <  matrix[m2+1][column];
        	    //sort ascending
        		else
        			flag = matrix[m2][column] > matrix[m2+1][column];             			
        		
        		//swap the two tested rows
        		if (flag) 
        		{
        			// Copies contents rather than swapping references, so rows must all have the
        			// same length as the first.
        			tmp = new int[matrix[m2].length];
        			System.arraycopy(matrix[m2], 0, tmp, 0, tmp.length);
        			System.arraycopy(matrix[m2 + 1], 0, matrix[m2], 0, 
        					matrix[m2].length);
        			System.arraycopy(tmp, 0, matrix[m2 + 1], 0, 
        					matrix[m2 + 1].length);
                }
            }
        }
     }
    
    public final static int distance(int x1, int y1, int x2, int y2) {
        // Squared sum can exceed isqrt's range for gaps over about 1448 per axis.
        return isqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
    }
    
    /**
     * Integer.MIN_VALUE has no positive counterpart and comes back unchanged, still negative.
     */
    public final static int abs(int i) {
        return ((i < 0) ? -i : i);
    }
    
    public final static int min(int i, int j) {
        return ((i < j) ? i : j);
    }
    
/**
 * 
 * @param i	the max value
 * @return a number between 0 and [i] - 1, inclusive
 */
    public final static int randomBelow(int i) {
        // Shares the generator with randomInt.
        if (null == random)
            random = new Random();
        
        // i must be positive, or this divides by zero or gives a negative result.
        return (random.nextInt()&0x7fffffff) % i;
    }    
    
    
/**
 * loads a key=value resource file whose byte pairs
 * are stored swapped
 * 
 * @param s	the relative filepath to load
 * @returns	a string array holding keys and values in turn
 */
    public static String[] readResourceLines(String s) {
        InputStream stream = null;
        try {            
        	Vector vecTemp = new Vector();
            stream = s.getClass().getResourceAsStream(s);
            byte data[] = new byte[stream.available()];
            new DataInputStream(stream).readFully(data);

            //flip first and second byte pairs within array
            //for 0 23  45 67  89
            //produce  01 32  54(...)
            for (int i=0; i<data.length; i+=2) 
            {
            	// An odd byte count makes data[i + 1] run past the end, so the whole read fails
            	// and returns null.
            	byte swap = data[i];
            	data[i] = data[i+1];
            	data[i+1] = swap;
            }

            int count = 0;
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            //look for args in resource file
            for (int i = 0; i <= data.length; i++) 
            {
            	byte value;
            	
            	//a newline or carriage return ends the line, and so does the end of the data
                if ((value = i < data.length ? data[i] : (byte)'\n') == '\n' || value == '\r')
                {
                	// Bytes are decoded after the pair swap. A "\r\n" ending yields an empty line
                	// between the two, which has no '=' and is dropped.
                	String s1 = new String(bytestream.toByteArray(), "UTF-8");
                	
                	//handle lines with '=' sign
                	int j;
                	// Splits at the first '=', so values may contain '='; lines with no '=' are
                	// dropped.
                	if ((j = s1.indexOf('=')) != -1)
                	{
                		//add key and value
                    	vecTemp.addElement(s1.substring(0, j));
                    	// Keys and values are not trimmed, so "a = b" keeps the spaces.
                    	vecTemp.addElement(s1.substring(j + 1));
                    	count += 2;
                	}
                    bytestream.reset();
                }
                else
                {
                	bytestream.write(value);
                }
            }  

            //convert vector to array, add to return array
            String aret[] = new String[count];
            for (int i=0; i<count; i++)
            	aret[i] = (String)vecTemp.elementAt(i);
            
            bytestream.close();
            stream.close();
            return aret;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            // stream is null when the resource is missing; the inner catch absorbs the failed
            // close.
            try { stream.close(); } catch (Exception e) {}
        }
        
        return null;
    }
    
    /**
     * looks for a key in a 2-column table and returns
     * the second column in the same row
     */
    public static String lookupValue(String aHaystack[][], String aNeedle) {
    	// A null table, a null needle, or a null or short row reached during the search all give
    	// null instead of an exception.
    	try {
			for (int t=0; t<aHaystack.length; t++)
				if (aNeedle.equals(aHaystack[t][0]))
					return aHaystack[t][1];			
		} catch (Exception e) {
			return null;
		} 
		return null;
    }
    
    /*
     * formatThreeDigits
     * formats a % 1000 integer, ex "002"
     */
    public static String formatThreeDigits(int i) {
    	// Keeps the last three digits, so 1234 gives "234" and 5 gives "005".
    	String sFrameNum = "000"+i;
		// A negative input keeps its sign among the digits: -5 gives "0-5".
		return sFrameNum.substring(sFrameNum.length()-3);	
    }
    
    //return index if string found 
    //in given array
    //else -1
    public static int indexOfString(String[] array, String s)
    {
    	try {    		
			if (null == array)
				return -1;
			
			// Null entries are skipped; a null s matches nothing and gives -1.
			for (int i=0; i<array.length; i++)
				if (null != array[i] && array[i].equals(s))
					return i;
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			// Returns 0 on an exception, which reads as a match at index 0.
			return 0;
		}
    }
    
    //see if a number appears within
    //a 2d array
    public static boolean containsInColumn(int i, byte b[][], int j)
	{
		// i is compared with signed bytes, so 200 never matches while -56 matches a stored 0xC8.
		for (int k=0; k<b.length; k++)
			if (i == b[k][j])
				return true;

		return false;
	}
	    
    //see if a number appears within
    //a 1d array
    public static boolean containsInt(int i, int b[])
	{
		for (int k=0; k<b.length; k++)
			if (i == b[k])
				return true;

		return false;
	}
}
