/*
 * Implements an 8-round block cipher on 8-byte blocks, working on 16-bit words mixed by XOR,
 * addition modulo 65536 and multiplication modulo 65537, where a zero word stands for 65536.
 * genEnckey expands a 16-byte key into subkeys, genDeckey inverts and reorders them, and cip runs
 * one whole block through the rounds with either set. SDBIEncryptData pads the data and encrypts
 * each 8-byte block on its own; SDBIDecryptData reverses this and strips the padding.
 */
package com.alderel;

public  class  Sdbi {
	
	private final int MAX_IM    =65537;

	public short[] byte2short(byte[] b) {
		// Reads big-endian byte pairs and drops an odd final byte; the low byte is masked so its
		// sign bit does not spill into the high byte.
		int len=b.length/2;
	   
		short[] ints=new short[len];
		int i,j;
		 for(i=0,j=0;i<len;i++,j+=2){
			 ints[i]=(short)((b[j]<<8)+(b[j+1]&0x00FF));
		 }
	     return ints;
	    }
	    
	    public byte[] short2byte(short[] ss) {
	    	int I=ss.length;
	    	byte[] bs=new byte[I*2];
	    	int i,j;
	    	for(i=0,j=0;i<I;i+=1,j+=2) {
	    	bs[j]=(byte)(ss[i]>>>8);	
	    	bs[j+1]=(byte)(ss[i]);
	    	}
	    	 return bs;

	    }

	byte[] genDeckey(byte[] encKey)
	{
		short[] header=new short[64];
		short []enckey=byte2short(encKey);
		short index=1;
		short count ;
		short i;
		
		// The first decryption round uses the encryption output-transform subkeys: multiplicative
		// ones are inverted modulo 65537 and additive ones are negated modulo 65536.
		header[0]= inv(enckey[48]);
		header[index++]=(short)-enckey[49];
		header[index++]=(short)-enckey[50];
		header[index++]=inv(enckey[51]);
		header[index++]=enckey[46];
		header[index++]=enckey[47];
	   // i walks 40, 34, 28, 22, 16, 10, 4, taking encryption rounds in reverse. The additive pair
	   // is swapped here (i+4 before i+3) but not in the first or last group, matching the word
	   // swap in cip.
	   for( count=0,i=40;count<7;count++,i=(short)(count==7 ? i : i-6 ))
	    {
			header[index++]=inv(enckey[i+2]);
			header[index++]=(short)-enckey[i+4];
			header[index++]=(short)-enckey[i+3];
			header[index++]=inv(enckey[i+5]);
			header[index++]=enckey[i];
			header[index++]=enckey[i+1];
	    }
		
		// After these four the array holds 52 subkeys, and the remaining slots of the 64-entry
		// array stay zero.
		header[index++]= inv(enckey[0]);
		header[index++]=(short)-enckey[1];
		header[index++]=(short)-enckey[2];
		header[index++]=inv(enckey[3]);
		return short2byte(header);

	}

	byte[] genEnckey(byte[] key) 
	{
		short[] header=new short[56];
		short[] key2=byte2short(key);
		int counter;
		int i;
		short j;
		// A key shorter than 16 bytes makes key2[i] run out of range.
		for(i = 0, j = 0; i < 8; i++, j++)
			header[j] = key2[i];
		// each further group of 8 subkeys is the previous group rotated left by 25 bits
		for(counter=0,i=0;counter< 6;i+=8,counter++)
		{
			// Masking with 0xFFFF before >>> is needed because shorts are sign-extended to int;
			// without the mask, sign bits would land in bits 9 to 15.
			header[j++] = (short)((header[i+1]<<9) | ((header[i+2]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+2]<<9) | ((header[i+3]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+3]<<9) | ((header[i+4]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+4]<<9) | ((header[i+5]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+5]<<9) | ((header[i+6]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+6]<<9) | ((header[i+7]&0xFFFF)>>>7));
			header[j++] = (short)((header[i+7]<<9) | ((header[i]&0xFFFF)>>>7));
			header[j++] = (short)((header[i]<<9) | ((header[i+1]&0xFFFF)>>>7));
         
			
		}
		return short2byte(header);
		
	}
    
	short inv(short n)
	{
		int a=n&0xFFFF;
		int b=MAX_IM;
		int t=0;
		int t1=1;
		int q;
		int r;
		// Zero stands for 65536, which is its own inverse modulo 65537.
		if(n==0)
			return (short)0;
			
		// Extended Euclid on 65537 and a. For inv(3), 65537 = 21845*3 + 2 gives t1 = -21845, then
		// 3 = 2 + 1 gives t1 = 21846, and 3*21846 = 65538, which is 1 modulo 65537.
		while(true)
		{
       
			q=b/a;
			r=b%a;
			if(r==0)
			{
				if(t1<0)
				t1=MAX_IM+t1;
				break;
			}
			b=a;
			a=r;
			int temp=t;
			t=t1;
			t1=temp-q*t1;
		}
		
		
		return (short)t1;
	}
	
	
	
	
	byte[] cip(byte[] plaintext,byte[] key)
	{   
		short[] cipher=new short[4];
		short[] plain=byte2short(plaintext);
		short[] header=byte2short(key);

        int counter;
		
        int j;
        
		short x1=plain[0];
		short x2=plain[1];
		short x3=plain[2];
		short x4=plain[3];
		short value1,value2,value3,value4,mv1,mv2;
	
		short k;
		// Each round uses six subkeys from index j; after eight rounds j is 48, where the four
		// output subkeys begin.
		for(counter=0,j=0;counter<8;counter++,j+=6)
		{
			k=(short)j;
			value1=mul(x1,header[k++]);
			value2=(short)(x2+header[k++]);
			value3=(short)(x3+header[k++]);
			value4=mul(x4,header[k++]);
            //乘法异或
			mv1=mul((short)(value1^value3),header[k++]);
		   
			mv2=mul((short)(((value2^value4)&0xFFFF)+((mv1)&0xFFFF)),header[k++]);

			short t1=(short)((mv1&0xFFFF)+(mv2&0xFFFF));
			
			
			// The middle words swap on each round's output, and the output transform takes x3
			// before x2 to undo the last swap.
			x1=    (short)((value1^mv2));
			x2=    (short)((value3^mv2));
			x3=    (short)((value2^t1));
			x4=    (short)((value4^t1));
			
		}
		
		cipher[0]=mul(x1,header[j]);
		cipher[1]=(short)(x3+header[j+1]);
		cipher[2]=(short)(x2+header[j+2]);
		cipher[3]=mul(x4,header[j+3]);
		
		return short2byte(cipher);
	}

	byte[] sdbiOneRound(byte[] plaintext, byte[] key)
	{
		return cip(plaintext,key);
	}

byte[] getEncKey(byte[] key)
{
	return genEnckey(key);
}

byte[] getDecKey(byte [] key)
{
	byte[] tmp = getEncKey(key);

	return genDeckey(tmp);
}

byte[] padding(byte[] data)
    {
		
		int len = data.length;
        // Always adds 1 to 8 bytes: a 0x01 marker followed by zeros. For example, 5 bytes gain 01
        // 00 00, and 8 bytes gain a whole block.
        int pad = 8-len%8;

        byte[] padedbuff = new byte[len + pad];
        byte[] padcon = new byte[pad];
        padcon[0] = 1;
        for (int i = 1; i < pad; i++)
        	padcon[i] = 0;

        System.arraycopy(data, 0, padedbuff, 0, len);
        System.arraycopy(padcon, 0, padedbuff, len, pad);

        return padedbuff ;

    }
    byte[] unpadding(byte[] data) throws Exception
    {
    	
        int len =data.length;
       
        // Scans at most the last 8 bytes from the end, so the first 1 found is the marker; the
        // input must be at least 8 bytes long.
        for (int j = 0, i = len - 1; j < 8; j++, i--)
        {
            if(data[i] == 1) {

            	byte[] padedbuff = new byte[i];
                System.arraycopy(data, 0, padedbuff, 0, i);
                return padedbuff;
            }
               
        }
        throw new Exception("解密错误");

    }
	
	public  byte[] SDBIEncryptData(byte[] data, byte[] key)
	{
		data = padding(data);
		 int len = data.length;
		byte[] cipher = new byte[len];
		
		byte[] sdbi_round_key1 = getEncKey(key);

		byte[] tmp = new byte[8];

		for (int i = 0; i < len; i += 8)
		{
			System.arraycopy(data, i, tmp, 0, 8);
			tmp = sdbiOneRound(tmp, sdbi_round_key1);
			System.arraycopy(tmp, 0, cipher, i, 8);
		}
		return cipher;

	}

	public  byte[] SDBIDecryptData(byte[] cipher, byte[] key) throws Exception
	{
		int len = cipher.length;
		byte[] data = new byte[len];
		byte[] sdbi_round_key1 = getDecKey(key);

		byte[] tmp = new byte[8];
		// The length must be a multiple of 8, or the final arraycopy runs past the end.
		for (int i = 0, j = 0; j < len ; i += 8, j += 8)
		{
			System.arraycopy(cipher, j,  tmp, 0, 8);
			tmp = sdbiOneRound(tmp, sdbi_round_key1);
			System.arraycopy(tmp, 0,  data, i, 8);
		}
		data = unpadding(data);
		return  data;
	}	


/**
 * If one factor is 0 (65536, which is -1 modulo 65537), the product is the other factor negated,
 * which 1 - b gives in 16 bits; two zeros give 1.
 */
short mul(short a,short b){
//	判断A或B是否为0
		if(a==0||b==0)
		{
			if(a==0)
			{
				return (short)(1-(b&0xFFFF));
			}else
			{
				return (short)(1-(a&0xFFFF));
			}
		}else{
			
				// The product can exceed Integer.MAX_VALUE, but its 32 bits stay right as
				// unsigned, so >>> takes the high half. The result is low minus high, plus 1 on
				// borrow: 3*21846 = 0x10002 gives 2 - 1 = 1.
				int c=(a&0xFFFF)*(b&0xFFFF);		
				int c1=((short)(c&0xFFFF))&0xFFFF;
				int c2=(((short)(c>>>16))&0xFFFF);
				short t=(short)(c1-c2);
				if(c1<c2){ 
					t+=1;
					return t;
				}       
				else
				return t;			
			}
	} 
}
