/*
 * Names the DAO classes by their simple names. It resolves each name to a Class in the
 * megabyte.fvd.db.dao package, keeping the declaration order. DatabaseHelper walks this list to
 * create and upgrade every table.
 */
package megabyte.fvd.db;

import java.util.ArrayList;
import java.util.List;

public enum DaoType {
	DownloadDao,
	DownloadFileDao,
	DownloadPartDao,
	BookmarksDao;

	static {
		if ( Package.getPackage("megabyte.fvd.db.dao") == null ) {
			throw new RuntimeException( "Unable to locate package megabyte.fvd.db.dao" );
		}
	}

	public static List getDaoClasses() {
		try {
			final DaoType[] daoTypes = values();
		    final List daoClasses = new ArrayList( daoTypes.length );
		    for (final DaoType daoType : daoTypes) {
		      // A constant renamed without renaming its class makes Class.forName throw, which
		      // fails the whole list. Class.forName also initializes the loaded class.
		      daoClasses.add( Class.forName( "megabyte.fvd.db.dao." + daoType.name() ) );
		    }
		    return daoClasses;
		} catch (final Exception e) {
			throw new RuntimeException( "Unable to load DAO list, because of exception", e );
		}
	}

}
