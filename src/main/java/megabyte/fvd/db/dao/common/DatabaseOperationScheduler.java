package megabyte.fvd.db.dao.common;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import megabyte.fvd.db.DatabaseHelper;

/**
 *     Scheduler for database transactions/operations. It works with pending operations queue and
 * accumulates all operations that are pending to execution, in one big transaction.
 */
public class DatabaseOperationScheduler extends Thread
{
    /**
     * Interface for database operation.
     */
    public static interface DbOperation
    {

        void execute(SQLiteDatabase sqLiteDatabase);

    }

    private static final String TAG = DatabaseOperationScheduler.class.getSimpleName();

    private final LinkedBlockingQueue pendingDatabaseOperations = new LinkedBlockingQueue();

    /**
     * The constructor starts the worker thread itself, so each instance runs its own processing
     * loop.
     */
    public DatabaseOperationScheduler()
    {
        start();
    }

    private void executeDbOperations(List operations)
    {
        SQLiteDatabase sqLiteDatabase = DatabaseHelper.getInstance().getWritableDatabase();
        boolean transactionFailed = false;
        try
        {
            sqLiteDatabase.beginTransaction();
            executeDbOperationsWithoutTransaction(sqLiteDatabase, operations);
            sqLiteDatabase.setTransactionSuccessful();
        }
        catch(Exception exception)
        {
            transactionFailed = true;
        }
        finally
        {
            sqLiteDatabase.endTransaction();
        }
        // Fall back to running the operations one by one outside a transaction; one that fails
        // again is skipped, so the rest still run
        if(transactionFailed)
            for(Iterator i = operations.iterator(); i.hasNext();)
                try
                {
                    ((DbOperation)i.next()).execute(sqLiteDatabase);
                }
                catch(Exception exception) { }
    }

    private void executeDbOperationsWithoutTransaction(SQLiteDatabase sqLiteDatabase, List operations)
    {
        for(Iterator i = operations.iterator(); i.hasNext(); ((DbOperation)i.next())
.execute(sqLiteDatabase));
    }

    private List getPendingOperationsWithBlock()
        throws InterruptedException
    {
        // The size is only a capacity hint and may already be stale when drainTo() runs.
        List tempList = new ArrayList(getNumberOfPendingDatabaseOperations());
        // take() blocks until at least one operation is queued. drainTo() then moves everything
        // queued at that moment, in FIFO order, so the whole burst shares one transaction.
        DbOperation dbOperation = (DbOperation)this.pendingDatabaseOperations.take();
        this.pendingDatabaseOperations.drainTo(tempList);
        List result = new ArrayList(1 + tempList.size());
        result.add(dbOperation);
        result.addAll(tempList);
        return result;
    }

    private void startProcessingLoop()
        throws InterruptedException
    {
        do
        {
            List operations = getPendingOperationsWithBlock();
            executeDbOperations(operations);
        } while(true);
    }

    /**
     * The queue is unbounded, so put() does not wait for space. An interrupt of the caller still
     * queues the operation and keeps the caller's interrupt status.
     */
    public void addDatabaseOperation(DbOperation dbHelperRunnable)
    {
        try
        {
            pendingDatabaseOperations.put(dbHelperRunnable);
        }
        catch(InterruptedException interruptedexception)
        {
            pendingDatabaseOperations.offer(dbHelperRunnable);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Removes only operations not yet taken; a batch already drained still executes.
     */
    public void clearDatabaseOperations()
    {
        pendingDatabaseOperations.clear();
    }

    public int getNumberOfPendingDatabaseOperations()
    {
        return pendingDatabaseOperations.size();
    }

    /**
     * An interrupt while waiting in take() ends the loop and the thread.
     */
    @Override
    public void run()
    {
        try
        {
            startProcessingLoop();
        }
        catch(InterruptedException interruptedexception) { }
    }
}
