/**
 * Represents a decimal number as mantissa × 10^exponent using only int arithmetic, and each
 * arithmetic call changes the receiver in place. add lines up the two exponents before summing,
 * and subtract, divide-based roots and evaluateExpression build on these calls to estimate a
 * distance. Overflow is handled by dropping low digits or, in add, by giving zero, so results are
 * approximate.
 */
public class FloatInt {
	public int mantissa;
	public int exponent;
	public static final FloatInt ZERO = new FloatInt(0, 0);
	public static final FloatInt ONE_POINT_FIVE = new FloatInt(15, -1);
	public static final FloatInt TWO = new FloatInt(2, 0);
	public static final FloatInt ONE_POINT_ZERO = new FloatInt(10, -1);
	public static final FloatInt HALF = new FloatInt(5, -1);
	public static final FloatInt POINT_0105 = new FloatInt(105, -4);

	public FloatInt() {
		mantissa = 0;
		exponent = 0;
	}

	public FloatInt(int i) {
		mantissa = i;
		exponent = 0;
	}

	public FloatInt(int i, int j) {
		mantissa = i;
		exponent = j;
	}

	/**
	 * Needs a '.' in the text, since indexOf returns -1 without one and substring then throws;
	 * "0.01" gives mantissa 1 ("001") and exponent -(4 - 2) = -2.
	 */
	public FloatInt(String st) {
		//e.g. st = 0.01
		mantissa = Integer.parseInt(st.substring(0,st.indexOf(".")) + st.substring(st.indexOf(".")+1,st.length()));
		exponent = -(st.length() - (st.indexOf(".")+1));
	}

	public FloatInt(FloatInt fi) {
		mantissa = fi.mantissa;
		exponent = fi.exponent;
	}

	public final void set(FloatInt fi) {
		this.mantissa = fi.mantissa;
		this.exponent = fi.exponent;
	}


	public final void setInt(int i) {
		this.mantissa = i;
		this.exponent = 0;
	}

	/**
	 * Truncates toward zero for negative exponents, so 15,-1 gives 1; positive exponents multiply
	 * by 10 with no overflow check.
	 */
	public final int toInt() {

		int ranExponent = exponent;
		int cumValue = mantissa;

		while(ranExponent != 0){
			if(ranExponent < 0){
				cumValue /= 10;
				ranExponent++;
			}else if(ranExponent > 0){
				cumValue *= 10;
				ranExponent--;
			}
		}

		return cumValue;
	}

	public final void add(FloatInt fi2) 
	{
		if(fi2.mantissa == 0)return;

		int exp1 = exponent;
		int exp2 = fi2.exponent;

		int cMan = mantissa;
		int cMan2 = fi2.mantissa;

		// Scales the larger-exponent mantissa up while it stays below a hundredth of
		// Integer.MAX_VALUE, otherwise shrinks the other one; 1.5 (15,-1) plus 2 (2,0) aligns to
		// 15 + 20 at exponent -1, giving 3.5.
		while(exp1 != exp2)
		{
			if(exp1 > exp2)
			{
				if(Math.abs(cMan) < 21474836)
				{
					cMan *= 10;
					exp1 -= 1;
				}
				else
				{
					cMan2 /= 10;
					exp2 += 1;
				}
			}
			else if(exp1 < exp2)
			{
				if(Math.abs(cMan2) < 21474836)
				{
					cMan2 *= 10;
					exp2 -= 1;
				}
				else
				{
					cMan /= 10;
					exp1 += 1;
				}
			}
		}

		// If the sum would overflow, one low digit is dropped from both mantissas and the shared
		// exponent rises by one.
		if(     (cMan > 0 && cMan2 > (Integer.MAX_VALUE - cMan)) 
				|| (cMan < 0 && cMan2 < (Integer.MIN_VALUE - cMan))
		)
		{
			cMan /= 10;
			exp1 += 1;
			cMan2 /= 10;
		}

		// A sum that still overflows after that single rescale becomes zero.
		if(cMan > 0 && cMan2 > (Integer.MAX_VALUE - cMan))
		{
			mantissa = 0;
			exponent = 0;
		}
		else if(cMan < 0 && cMan2 < (Integer.MIN_VALUE - cMan))
		{
			mantissa = 0;
			exponent = 0;
		}
		else
		{
			this.mantissa = (cMan + cMan2);
			this.exponent = exp1;
		}
	}

	public final void subtract(FloatInt fi2) {

		// make a copy of fi2

		if(fi2.mantissa == 0)return;

		// Negates into a new object so the caller's argument keeps its value.
		fi2 = new FloatInt(-fi2.mantissa, fi2.exponent);

		add(fi2);
	}

	public final void multiply(FloatInt fi2) {

		// Only the exact form 1,0 is skipped; 10,-1 goes through the full multiply.
		if(fi2.mantissa == 1 && fi2.exponent == 0)return;

		if(fi2.mantissa == 0 ||  mantissa == 0)
		{
			mantissa = 0;
			exponent = 0;
			return;
		}

		// scale down the larger operand until the product fits in an int
		while(    (Math.abs(fi2.mantissa) > Math.abs(mantissa) 
				&& (Integer.MAX_VALUE / Math.abs(mantissa) < Math.abs(fi2.mantissa)))
				|| (Integer.MAX_VALUE / Math.abs(fi2.mantissa) < Math.abs(mantissa))
		)
		{
			// This rescales the argument object too, so a caller's operand may come back with
			// fewer digits and a higher exponent.
			if(Math.abs(fi2.mantissa) > Math.abs(mantissa)){
				fi2.mantissa /= 10;
				fi2.exponent += 1;
			}else{
				mantissa /= 10;
				exponent += 1;
			}
		}


		int tMan = mantissa;
		int tExp = exponent + fi2.exponent;
		mantissa = (tMan * fi2.mantissa);
		exponent = tExp;
	}

	public final void divide(FloatInt fi2) {
		if(fi2.mantissa == 1 && fi2.exponent == 0)return;

		int exp1 = this.exponent;
		int exp2 = fi2.exponent;
		int cMan = this.mantissa;
		int cMan2 = fi2.mantissa;

		if(cMan == 0)
		{
			this.mantissa = 0;
			this.exponent = 0;
			return;
		}

		// Dividing by zero gives zero instead of throwing.
		if(cMan2 == 0)
		{
			this.mantissa = 0;
			this.exponent = 0;
			return;
		}

		int i = 0;
		int quotient;

		// long division, one decimal digit per step
		while(true)
		{
			// Builds the quotient one decimal digit per pass; 1 / 4 gives 0, then 2 (remainder 2),
			// then 25 with exponent -2, which is 0.25.
			quotient = i + cMan / cMan2;
			cMan %= cMan2;

			if(cMan == 0 || Math.abs(quotient) > 214748364)break;
			if(Math.abs(cMan) > 214748364)
			{
				cMan2 /= 10;
				exp2 += 1;
			}else
			{
				cMan *= 10;
				exp1 -= 1;
			}

			i = quotient * 10;
		}

		FloatInt fi3 = new FloatInt(quotient,exp1-exp2);

		// Strips trailing zeros from the mantissa; the nonzero check keeps this loop from spinning
		// forever.
		if(fi3.mantissa != 0)
		{
			while(fi3.mantissa % 10 == 0)
			{
				fi3.mantissa /= 10;
				fi3.exponent += 1;
			}
		}

		this.mantissa = fi3.mantissa;
		this.exponent = fi3.exponent;
	}

	/**
	 * Approximates the distance between (p1x,p1y) and (p2x,p2y) with an
	 * iterative square root; the arguments are modified.
	 */
	static int evaluateExpression(FloatInt p1x, FloatInt p1y, FloatInt p2x, FloatInt p2y)
	{
		// Leaves dx² + dy² in p1x; p1x and p1y are overwritten, while p2x and p2y are not, because
		// subtract works on a copy.
		p1x.subtract(p2x);
		p1x.multiply(p1x);
		p1y.subtract(p2y);
		p1y.multiply(p1y);

		p1x.add(p1y);

		// Both names point to p1x, so the root written through ran is what toInt returns.
		FloatInt fitempthis = p1x;
		FloatInt ran = p1x;

		int count = 0;

		flagchange: {

			if(fitempthis.mantissa == 0 || ran.mantissa == 0)
			{
				fitempthis.mantissa = 0;
				fitempthis.exponent = 0;
				break  flagchange;
			}

			if(fitempthis.mantissa == 1){
				fitempthis.mantissa = 1;
				fitempthis.exponent = 0;
				break  flagchange;
			}

			boolean flag2 = false;

			FloatInt fi2 = new FloatInt(1);

			int exp1 = fitempthis.exponent;
			int exp2 = fi2.exponent;
			int cMan = fitempthis.mantissa;
			int cMan2 = fi2.mantissa;

			while(exp1 != exp2)
			{
				if(exp1 > exp2)
				{
					if(Math.abs(cMan) < 21474836)
					{
						cMan *= 10;
						exp1 -= 1;
					}
					else
					{
						cMan2 /= 10;
						exp2 += 1;
					}
				}
				else if(exp1 < exp2)
				{
					if(Math.abs(cMan2) < 21474836)
					{
						cMan2 *= 10;
						exp2 -= 1;
					}
					else
					{
						cMan /= 10;
						exp1 += 1;
					}
				}
			}

			// Values below 1 are replaced by their reciprocal, and flag2 inverts the root again
			// afterwards.
			if(cMan < cMan2)
			{
				FloatInt fitempone = new FloatInt(1);
				fitempone.divide(fitempthis);

				fitempthis.set(fitempone);

				flag2 = true;
			}

			// scale the value down by 16 until it is at most 16
			while(true){
				boolean flag = false;

				FloatInt fi3 = new FloatInt(16);

				exp1 = fitempthis.exponent;
				exp2 = fi3.exponent;
				cMan = fitempthis.mantissa;
				cMan2 = fi3.mantissa;

				while(exp1 != exp2)
				{
					if(exp1 > exp2)
					{
						if(Math.abs(cMan) < 21474836)
						{
							cMan *= 10;
							exp1 -= 1;
						}
						else
						{
							cMan2 /= 10;
							exp2 += 1;
						}
					}
					else if(exp1 < exp2)
					{
						if(Math.abs(cMan2) < 21474836)
						{
							cMan2 *= 10;
							exp2 -= 1;
						}
						else
						{
							cMan /= 10;
							exp1 += 1;
						}
					}
				}

				if(cMan > cMan2)
				{
					flag = true;
				}

				if(flag)
				{
					count += 1;
					fitempthis.divide(new FloatInt(16,0));

				}
				else 
				{
					break;
				}
			}

			// three Newton iterations starting from 2
			FloatInt fi5 = new FloatInt(2);
			// Each pass averages the guess with value divided by guess; for 3.90625 this nears
			// 1.976, which times 16 gives about 31.6, truncated to 31.
			for(int k=3;k>0;k--)
			{
				FloatInt fitemp = new FloatInt(fitempthis);
				fitemp.divide(fi5);
				fi5.add(fitemp);
				fi5.multiply(new FloatInt(5,-1));
			}
			while(count > 0)
			{
				count -= 1;
				fi5.multiply(new FloatInt(4));
			}

			if(flag2)
			{

				FloatInt fitempone = new FloatInt(1);
				fitempone.divide(fi5);

				fi5.set(fitempone);
			}

			ran.mantissa = fi5.mantissa;
			ran.exponent = fi5.exponent;
		}
		return p1x.toInt();
	}
}
