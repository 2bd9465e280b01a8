/*
 * Checks TrigTable's fixed-point helpers, where angles use 64 units per degree and 64 stands for
 * one: sin and cos across quadrants and past a full turn, atan2Deg taking y first, and sqrt.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TrigTableTest
{
	private static final int DEGREE = 64;

	@Test
	public void sinAndCosCoverEveryQuadrantAndWrap()
	{
		assertEquals(0, TrigTable.sin(0));
		assertEquals(64, TrigTable.sin(90 * DEGREE));
		assertEquals(32, TrigTable.sin(150 * DEGREE));
		assertEquals(-32, TrigTable.sin(210 * DEGREE));
		assertEquals(-64, TrigTable.sin(270 * DEGREE));
		assertEquals(-32, TrigTable.sin(330 * DEGREE));
		// Angles of -90 and 450 degrees wrap to the same results as 270 and 90.
		assertEquals(-64, TrigTable.sin(-90 * DEGREE));
		assertEquals(64, TrigTable.sin(450 * DEGREE));
		assertEquals(64, TrigTable.cos(0));
		assertEquals(-64, TrigTable.cos(180 * DEGREE));
	}

	@Test
	public void atan2DegGivesTheAngleOnBothSidesAndOnTheAxis()
	{
		assertEquals(45 * DEGREE, TrigTable.atan2Deg(1, 1));
		assertEquals(-45 * DEGREE, TrigTable.atan2Deg(-1, 1));
		assertEquals(135 * DEGREE, TrigTable.atan2Deg(1, -1));
		assertEquals(90 * DEGREE, TrigTable.atan2Deg(5, 0));
		// At the origin the result is -90 degrees rather than 0.
		assertEquals(-90 * DEGREE, TrigTable.atan2Deg(0, 0));
	}

	@Test
	public void sqrtWorksInSixBitFixedPoint()
	{
		assertEquals(0, TrigTable.sqrt(0));
		// Input and output are both scaled by 64, so 4*64 gives 2*64 rather than the plain root
		// 16.
		assertEquals(2 * 64, TrigTable.sqrt(4 * 64));
		assertEquals(3 * 64, TrigTable.sqrt(9 * 64));
	}
}
