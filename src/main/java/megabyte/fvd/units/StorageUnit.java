/*
 * Byte-size units with display symbols, each 1024 times the previous one: 1024, 1,048,576 and
 * 1,073,741,824 bytes.
 */
package megabyte.fvd.units;

public enum StorageUnit {
	
	BYTE(1,"B"),
	/**
	 * Earlier constants are already constructed, so their getBytes() can be used here.
	 */
	KILO_BYTE( 1024    * BYTE.getBytes(),"KB" ),
	MEGA_BYTE( 1024    * KILO_BYTE.getBytes(),"MB" ),
	GIGA_BYTE( 1024    * MEGA_BYTE.getBytes(), "GB" ),
	;
	
	
	private long bytes;
	private String symbol;
	
	StorageUnit(final long bytes,String symbol) {
		this.bytes = bytes;
		this.symbol = symbol;
		
		
	}
	
	public final long getBytes() {
		return bytes;
	}
	
	public final String getSymbol() {
		return symbol;
	}
	
	
}
