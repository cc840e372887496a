/*
 * Opens the app's SQLite database and hands schema creation and upgrades to each DAO through
 * reflection. One helper and one writable connection are kept in static fields, and readable
 * requests get that same writable handle. close() drops the cached handle, so the next request
 * reopens it. For each class listed by DaoType, in enum order, onCreate and onUpgrade call a
 * private static method with the same name and parameters. A class without that method makes the
 * call throw.
 */
package megabyte.fvd.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Method;
import java.util.List;

import megabyte.fvd.DownloadManagerApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
  private static final String TAG = DatabaseHelper.class.getSimpleName();

  private static final String KEY_DB_NAME = "dm.db";
  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version. Each DAO
   * recreates its table only when its own TABLE_VERSION is greater than that old version.
   */
  private static final int KEY_DB_VERSION = 4;

  /**
   * Integer.TYPE is int.class, so the lookup finds methods declared with primitive int parameters,
   * not Integer.
   */
  private static final Class[] UPGRADE_PARAM_TYPES = { SQLiteDatabase.class, Integer.TYPE, Integer.TYPE };
  private static final Class[] CREATE_PARAM_TYPES = { SQLiteDatabase.class };

  private static DatabaseHelper instance = null;
  private static SQLiteDatabase writableDatabase = null;


  public DatabaseHelper() {
    super( DownloadManagerApplication.getAppContext(), KEY_DB_NAME, null, KEY_DB_VERSION );
  }

  public static DatabaseHelper getInstance() {
    if (instance == null) {
      instance = new DatabaseHelper();
    }
    return instance;
  }

  @Override
  public SQLiteDatabase getWritableDatabase() {
    // super.getWritableDatabase() runs only on the first call after start or after close(). Later
    // calls return the same handle.
    if (writableDatabase == null) {
      writableDatabase = super.getWritableDatabase();
    }
    return writableDatabase;
  }

  @Override
  public SQLiteDatabase getReadableDatabase() {
    return getWritableDatabase();
  }

  @Override
  public void close() {
    super.close();
    writableDatabase = null;
  }

  @Override
  public void onCreate(final SQLiteDatabase database) {
    final Object[] args = { database };
    for (final Class daoClass : (List<Class>) DaoType.getDaoClasses()) {
      invokeDaoStatic( daoClass, "onCreate", CREATE_PARAM_TYPES, args );
    }
  }

  @Override
  public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion) {
    // The version ints are boxed to Integer here, and Method.invoke unboxes them for the int
    // parameters.
    final Object[] args = { database, oldVersion, newVersion };
    for (final Class daoClass : (List<Class>) DaoType.getDaoClasses()) {
      invokeDaoStatic( daoClass, "onUpgrade", UPGRADE_PARAM_TYPES, args );
    }
  }

  private static void invokeDaoStatic(final Class daoClass, final String methodName, final Class[] parameterTypes, final Object[] parameters) {
    try {
      final Method method = daoClass.getDeclaredMethod( methodName, parameterTypes );
      method.setAccessible( true );
      method.invoke( null, parameters );
    } catch (final Exception e) {
      throw new RuntimeException( "Unable to create table via " + daoClass.getName() + " DAO, because of exception", e );
    }
  }

}
