class Point2D{
	public int posX;
	public int posY;
	
	Point2D(){
		posX = -1;
		posY = -1;
	}
	
	Point2D(int x, int y){
		posX = x;
		posY = y;
	}
	
	Point2D(Point2D p){
		posX = p.posX;
		posY = p.posY;
	}
	
	/**
	 * Manhattan distance, not Euclidean.
	 */
	final int distanceTo(int x, int y){
		return Math.abs(posX - x) + Math.abs(posY - y); 
	}
	
	final void setPosition(int x, int y){
		posX = x;
		posY = y;
	}
	
	final void copyFrom(Point2D p){
		posX = p.posX;
		posY = p.posY;
	}
	
	public String toString(){
		return posX + "," + posY;
	}
	
	/**
	 * Returns the direction from (x1,y1) to (x2,y2):
	 * 0 = +y, 1 = +x+y, 2 = +x, 3 = +x-y,
	 * 4 = -y, 5 = -x-y, 6 = -x, 7 = -x+y,
	 * -1 if both points are equal.
	 */
	static byte directionTo(int x1, int y1, int x2, int y2)
	{
		// y increases toward direction 0; the numbers go clockwise in steps of 45 degrees when +x
		// points right and +y points down.
		if(x1 == x2 && y1 == y2)return -1;
		if(x2 < x1 && y2 < y1)return 5;
		if(x2 > x1 && y2 < y1)return 3;
		if(x2 < x1 && y2 > y1)return 7;
		if(x2 > x1 && y2 > y1)return 1;
		if(x2 == x1 && y2 < y1)return 4;
		if(x2 == x1 && y2 > y1)return 0;
		if(x2 > x1 && y2 == y1)return 2;
		// Reached only for x2 < x1 with equal y; the final -1 cannot be reached.
		if(x2 < x1 && y2 == y1)return 6;
		return -1;
	}
}
