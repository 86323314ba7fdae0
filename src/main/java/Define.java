/**
 * Holds static lookup tables: eight tile indices, eight x,y pairs of points, three x,y pairs of
 * boxes, eight three-value layout rows, and a changeable text-outline flag.
 */
class Define{
	public static final byte[] stadiumTiles =
		{0,1,2,3,4,5,6,7};
	
	public static final short[] stadiumPoints = 
	{
		210, 27,
		149, 42,
		118, 58,
		175, 72,
		44, 66,
		64, 54,
		46, 50,
		17, 87
	};
	
	public static final short[] weatherBoxes = 
	{
	    31,27,
	    102,27,
	    174,27
	};

	static final short[][] fieldLayout = 
	{
		{30,174,506},
		{30,174,506},
		{29,113,275},
		{29,335,167},
		{29,550,53},
		{29,542,511},
		{29,781,391},
		{29,1006,280},
		};
	
	public static boolean textOutline = true;
}
