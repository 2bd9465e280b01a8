/**
 * Captures the screen size as constants and, through the initialized field, runs initTables once
 * when the interface is initialized. initTables builds lookup arrays only in locals and returns
 * true.
 */
public interface TileData {

	/**
	 * Interface fields are static and final, so these copy GameCanvas's values once, at interface
	 * initialization, and later changes there are not seen here.
	 */
	int offsetX = GameCanvas.screenWidth;
	int offsetY = GameCanvas.screenHeight;
	int halfOffsetY = offsetY >> 1;
	
	/**
	 * Its initializer makes initTables run as part of interface initialization, alongside the
	 * screen-size fields above.
	 */
	static boolean initialized = initTables();
	
	// Builds the index and pair tables; the results are not kept.
	static boolean initTables(){
		int[] framesFrom0 = { 0, 1, 2, 3 };
		int[] framesFrom4 = { 4, 5, 6, 7 };
		int[] framesFrom8 = { 8, 9, 10, 11, 12 };
		(new int[1])[0] = 13;
		int[] framesFrom14 = { 14, 15, 16 };
		int[] framesFrom17 = { 17, 18, 19, 20 };
		int[] framesFrom21 = { 21, 22, 23, 24 };
		(new int[1])[0] = 25;
		int[] framesFrom26 = { 26, 27, 28 };
		int[] framesFrom29 = { 29, 30, 31 };
		int[] framesFrom32 = { 32, 33, 34, 35, 36, 37, 38 };
		(new int[1])[0] = 39;
		int[] framesFrom40 = { 40, 41 };
		int[] framesFrom42 = { 42, 43 };
		int[] framesFrom44 = { 44, 45, 46, 47 };
		(new int[1])[0] = 48;
		int[] framesFrom49 = { 49, 50 };
		int[] framesFrom51 = { 51, 52, 53 };
		int[] framesFrom54 = { 54, 55 };
		(new int[1])[0] = 56;
		(new int[1])[0] = 57;
		
		int[][] pairsFrom1_17 = {{ 1, 17 }, { 203, 34 }, { 169, 13 }};
		int[][] pairsFrom5_15 = {{ 5, 15 }, { 144, 35 }, { 102, 4 }, { 153, 35 }};
		int[][] pairsFrom3_14 = {{ 3, 14 }, { 198, 29 }};
		(new int[1][])[0] = new int[]{ 0, 0 };
		int[][] pairsFrom2_6 = {{ 2, 6 }, { 173, 37 }};
		int[][] pairsFrom2_16 = {{ 2, 16 }, { 145, 28 }};
		int[][] pairsFrom1_27 = {{ 1, 27 }, { 44, 12 }, { 116, 27 }, { 118, 18 }, { 154, 34 }, { 199, 16 }};
		(new int[1][])[0] = new int[]{ 97, 7 };
		int[][] pairsFrom2_41 = {{ 2, 41 }, { 28, 50 }};
		(new int[1][])[0] = new int[]{ 112, 24 };
		(new int[1][])[0] = new int[]{ 124, 14 };
		
		// Only this value reaches the caller.
		return true;
	}
}
