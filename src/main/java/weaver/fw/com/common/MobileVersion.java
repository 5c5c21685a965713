/*
 * Holds a three-part version such as "2.10.3", parsed from a dotted string or given as numbers,
 * and compares or packs it into one integer. Components that are missing or not numeric parse as
 * 0.
 */
package weaver.fw.com.common;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class MobileVersion {
	private int majorVer = 0;
	private int minorVer = 0;
	private int revisionVer = 0;
	/**
	 * Each component gets three decimal digits in getVersionNo.
	 */
	private static int baseMod = 1000;
	
	public MobileVersion(){
		
	}

	public MobileVersion(int majorVer, int minorVer, int revisionVer) {
		this.majorVer = majorVer;
		this.minorVer = minorVer;
		this.revisionVer = revisionVer;
	}

	/**
	 * "1.2.x" parses as 1.2.0, and a blank string keeps 0.0.0; parts after the third are ignored.
	 */
	public MobileVersion(String version){
		if(StringUtils.isNotBlank(version)){
			String[] vers = StringUtils.split(version, '.');
			if(vers.length > 0)
				this.majorVer = NumberUtils.toInt(vers[0], 0);
			if(vers.length > 1)
				this.minorVer = NumberUtils.toInt(vers[1], 0);
			if(vers.length > 2)
				this.revisionVer = NumberUtils.toInt(vers[2], 0);
		}
	}
	
	public static MobileVersion valueOf(String versionNo){
		return new MobileVersion(versionNo);
	}
	
	public String toString(){
		return this.majorVer+"." + this.minorVer + "." + this.revisionVer;
	}
	
	public int getVersionNo(){
		// 2.10.3 becomes (2*1000+10)*1000+3 = 2010003; components of 1000 or more wrap by the
		// modulus.
		return ((this.majorVer%baseMod * baseMod + this.minorVer%baseMod) * baseMod + this.revisionVer%baseMod);
	}
	/**
	 * 返回比较结果,小于零为小于,等于零为等于,大于零为大于<br>
	 */
	public int compareTo(MobileVersion target) {
		// Returns the difference of the first unequal component, so only the sign is meaningful:
		// 1.2.5 against 1.3.0 gives -1.
		if(this.majorVer == target.majorVer){
			if(this.minorVer == target.minorVer){
				return this.revisionVer - target.revisionVer;
			}else{
				return this.minorVer - target.minorVer;
			}
		}else{
			return this.majorVer - target.majorVer;
		}
	}
	
	public int compareTo(String target){
		return compareTo(new MobileVersion(target));
	}
}
