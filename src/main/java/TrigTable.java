/**
 * Fixed-point trigonometry in which values carry six fraction bits (64 means 1.0) and angles are
 * in 1/64 degree (5760 is 90°). sin and cos read a per-degree table, atan2Deg searches a table of
 * tangent thresholds, and sqrt runs Newton steps on divShifted quotients.
 */
public final class TrigTable {

	private static final int[] radiusLimits;
	private static final short[] sinTable;
	private static final int[] ratioTable;

	private static int roundTo64(int i) {
		// Adding 32 and then clearing the low six bits rounds to the nearest multiple of 64: 100
		// becomes 128, so toBlock(100) is 2.
		return i + 32 & 0xffffffc0;
	}

	public static final int toBlock(int i) {
		return roundTo64(i) >> 6;
	}

	private static int divShifted(int dividend, int divisor) {
		// Shifting before dividing keeps six fraction bits in the quotient; a zero divisor throws
		// ArithmeticException.
		long quotient = ((long) dividend << 6) / divisor;
		if (quotient > 0x7fffffffL)
			return 0x7fffffff;
		if (quotient < -2147483647L)
			return -2147483647;
		else
			return (int) quotient;
	}
	
	private static final int sqrtIterate(int value, int iterations) {
		if (value == 0)
			return 0;
		// Newton steps toward sqrt(64*value): for 256 (4.0) the root goes 160, 131, 128 (2.0).
		int root = (value + 64) >> 1;
		for (int iter = 0; iter < iterations; iter++) {
			int quotient = divShifted(value, root);
			root = root + quotient >> 1;
		}

		return root;
	}
	
	public static final int sqrt(int i) {
		return sqrtIterate(i, 16);
	}

	public static final int sin(int angle) {
		angle %= 23040;
		if (angle < 0)
			angle += 23040;
		// The table covers 0 to 90 degrees, and the other quadrants mirror or negate it: 7680
		// (120°) reads index 180-120=60, which gives 55.
		if (angle <= 5760)
			return sinTable[toBlock(angle)];
		if (angle <= 11520)
			return sinTable[180 - toBlock(angle)];
		if (angle <= 17280)
			return -sinTable[toBlock(angle) - 180];
		else
			return -sinTable[360 - toBlock(angle)];
	}

	public static final int cos(int i) {
		return sin(5760 - i);
	}
	
	/**
	 * Binary search between index 0 and the last index: a ratio of 64 ends with low 45, because 62
	 * <= 64 < 65, and so gives 2880, which is 45°.
	 */
	private static int quantize(int ratio) {
		boolean negative = false;
		if (ratio < 0) {
			negative = true;
			ratio = -ratio;
		}
		int low = 0;
		int high = ratioTable.length - 1;
		do {
			if (low + 1 == high)
				break;
			int middle = low + high >> 1;
			if (ratio < ratioTable[middle])
				high = middle;
			else
				low = middle;
		} while (true);
		// Largest index whose entry does not exceed ratio, with the sign restored, in 1/64-degree
		// units.
		return (negative ? -low : low) << 6;
	}

	public static final int atan2Deg(int y, int x) {
		if (x > 0)
			return quantize(divShifted(y, x));
		// The left half-plane adds 180°: y=-1 and x=-1 give ratio 64, so the result is
		// 11520+2880=14400 (225°).
		if (x < 0)
			return 11520 + quantize(divShifted(y, x));
		// An x of 0 gives ±90°, and the origin counts as -90°.
		return y <= 0 ? -5760 : 5760;
	}

	public static final int[] vectorDiff(int x1, int y1, int x2, int y2) {
		return new int[] { x1 - x2, y1 - y2 };
	}

	public static final int crossProduct(int a[], int b[]) {
		// Zero when the vectors are parallel; otherwise the sign tells which side of a the vector
		// b lies on.
		return a[0] * b[1] - a[1] * b[0];
	}
	
	static {
		radiusLimits = new int[] { 64, 173, 472, 1285, 3494 };

		sinTable = new short[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 25, 26, 27, 28, 29, 30, 31, 32, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 41, 42, 43, 44, 45, 46, 46, 47, 48, 49, 49, 50, 51, 51, 52, 53, 53, 54, 54, 55, 55, 56, 57, 57, 58, 58, 58, 59, 59, 60, 60, 60, 61, 61, 61, 62, 62, 62, 62, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 64 };

		ratioTable = new int[] { 0, 0, 1, 2, 3, 5, 6, 7, 8, 9, 10, 11, 13, 14, 15, 16, 17, 18, 20, 21, 22, 23, 25, 26, 27,
				29, 30, 31, 33, 34, 36, 37, 39, 40, 42, 43, 45, 47, 49, 50, 52, 54, 56, 58, 60, 62, 65, 67, 69, 72, 74,
				77, 80, 83, 86, 89, 93, 96, 100, 104, 108, 113, 117, 122, 128, 134, 140, 147, 154, 162, 171, 180, 191,
				202, 216, 230, 247, 266, 288, 314, 345, 382, 428, 486, 561, 664, 813, 1046, 1465, 2444, 7333,
				0x1ffffff };
	}
}
