package unnamed;

public final class GestureInput {
	public static int pressedKeys = 0;
	public static boolean gestureDetected = false;
	public static boolean keyHeld = false;
	public static int pointCount = 0;
	public static int[][] points = new int[5][2];
	private static short pointIndex = 0;
	
	public static void reset() {
		for (int i = 0; i < points.length; i++) {
			points[i][0] = points[i][1] = 0;
		}
		pointIndex = 0;
		pointCount = 0;
		// State 0 (the world playing) keeps held keys through a reset.
		if (Game.state != 0) { //different behaviour depending on the state of play
			pressedKeys = 0; //reset all keys
		}
		keyHeld = gestureDetected = false;
	}
	
	public static boolean addPoint(int x, int y) {
		if (pointIndex >= 5)
        	reset();
		boolean last = false; //signals the last point of a gesture
        // True for the fifth point, which completes a gesture.
        last = pointIndex == 4;
        points[pointIndex][0] = x;
        points[pointIndex][1] = y;
        
        pointIndex++;
        
        if (pointIndex > 4) {
        	// The angle from the last point back to the first is split into four 90-degree sectors
        	// centred on 0, 90, 180 and 270. A -1 from angleBetween falls in sector 0.
        	int angle = GameUtil.angleBetween(x, y, points[0][0], points[0][1]);
        	// Sectors map to key bits 8, 1, 4 and 2, and each fires once per five points.
        	switch (((angle + 45) / 90) % 4) {
        	case 0:
        		gestureDetected = true;
        		pressedKeys = 8;
        		break;
        	case 1:
        		gestureDetected = true;
        		pressedKeys = 1;
        		break;
        	case 2:
        		gestureDetected = true;
        		pressedKeys = 4;
        		break;
        	case 3:
        		gestureDetected = true;
        		pressedKeys = 2;
        		break;
        	}
        	// only the points are cleared: the gesture's keys and its flag stay to be read
        	int keys = pressedKeys;
        	reset();
        	pressedKeys = keys;
        	gestureDetected = true;
        }
        
        return last;
	}
	
	public static void pressKey(int code) {
		pressedKeys |= keyMask(code);
		keyHeld = true;
	}
	
	public static void tapKey(int code) {
		pressedKeys |= keyMask(code);
		gestureDetected = true;
	}
	
	public static void releaseKey(int code) {
		pressedKeys &= ~keyMask(code);
		keyHeld = gestureDetected = false;
	}
	
	private static int keyMask(int code) {
		if (code < 0) {
			// Only the first row is searched: negative codes -1..-7 map to bits 0..6, and an
			// unknown code sets no bit.
			byte[][] keyMap = {
					{ -1, -2, -3, -4, -5, -6, -7 },
					{ -1, -6, -2, -5, -20, -21, -22 },
					{ -1, -2, -3, -4, -5, -21, -22 }
			};
			int index = -1;
			for (int i = 0; i < keyMap[0].length; i++) {
				if (code == keyMap[0][i]) {
					index = i;
					break;
				}
			}
			
			return index < 0 ? 0 : 1 << index;
		}
		// Codes over 57 are compared against digit characters, which are all 57 or less, so only
		// '#' and '*' could match here; any other code sets no bit.
		if (code > 57) {
			switch (code) {
			case '0':
				code = 1 << 7;
				break;
			case '1':
				code = 1 << 8;
				break;
			case '2':
				code = 1 << 9;
				break;
			case '3':
				code = 1 << 10;
				break;
			case '4':
				code = 1 << 11;
				break;
			case '5':
				code = 1 << 12;
				break;
			case '6':
				code = 1 << 13;
				break;
			case '7':
				code = 1 << 14;
				break;
			case '8':
				code = 1 << 15;
				break;
			case '9':
				code = 1 << 16;
				break;
			case '#':
				code = 1 << 17;
				break;
			case '*':
				code = 1 << 18;
				break;
			default:
				code = 0;
				break;
			}
		} else if (code > 47) {
			// '0'..'9' (48..57) map to bits 7..16, e.g. '0' gives 1 << 7.
			code = 1 << (code - 41);
		} else if (code == '#') {
			code = 1 << 17;
		} else if (code == '*') {
			code = 1 << 18;
		} else {
			code = 0;
		}
		return code;
	}
}
