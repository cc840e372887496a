/*
 * Builds one instance of each DAO class when this class is first initialized and returns those
 * instances from static getters. Each instance is made by reflection through the class's
 * no-argument constructor, which can be private because setAccessible(true) is called first. The
 * field order matters: the DownloadFileDao constructor reads getDownloadDao(), so DownloadDao must
 * already be created. If the two lines were swapped, it would get null.
 */
package megabyte.fvd.db;

import java.lang.reflect.Constructor;

import megabyte.fvd.db.dao.BookmarksDao;
import megabyte.fvd.db.dao.DownloadDao;
import megabyte.fvd.db.dao.DownloadFileDao;
import megabyte.fvd.db.dao.DownloadPartDao;

public final class DaoRegistry {
  private static final DownloadDao downloadDao = (DownloadDao) instantiateDao( DownloadDao.class );
  private static final DownloadFileDao downloadFileDao = (DownloadFileDao) DaoRegistry.instantiateDao( DownloadFileDao.class );
  private static final DownloadPartDao downloadPartDao = (DownloadPartDao) DaoRegistry.instantiateDao( DownloadPartDao.class );
  private static final BookmarksDao bookmarksDao = (BookmarksDao) DaoRegistry.instantiateDao( BookmarksDao.class );


  public static DownloadDao getDownloadDao() {
    return DaoRegistry.downloadDao;
  }

  public static DownloadFileDao getDownloadFileDao() {
    return DaoRegistry.downloadFileDao;
  }

  public static DownloadPartDao getDownloadPartDao() {
    return DaoRegistry.downloadPartDao;
  }

  public static BookmarksDao getBookmarksDao() {
    return DaoRegistry.bookmarksDao;
  }

  /**
   * Any failure is wrapped in a RuntimeException, including a missing no-argument constructor or
   * an exception thrown inside a DAO constructor. Because this runs from a static initializer, the
   * error reaches the first caller of DaoRegistry as an ExceptionInInitializerError.
   */
  private static Object instantiateDao(final Class daoClass) {
    try {
      final Constructor constructor = daoClass.getDeclaredConstructor();
      constructor.setAccessible( true );
      return constructor.newInstance();
    } catch (final Exception e) {
      throw new RuntimeException( "Unable to create DAO, because of exception", e );
    }
  }

}
