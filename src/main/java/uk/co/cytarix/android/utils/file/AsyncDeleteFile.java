/*
 * Deletes one file on a background thread by wrapping a BetterAsyncTask that takes the file path
 * as its first parameter. The task's after and handleError do nothing, so callers get no result or
 * error back.
 */
package uk.co.cytarix.android.utils.file;

import android.content.Context;
import android.util.Log;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.io.File;

import org.apache.commons.io.FileUtils;

import uk.co.cytarix.android.utilclasses.BetterAsyncTaskWrapper;

public class AsyncDeleteFile<Param, Progress, Return> extends
        BetterAsyncTaskWrapper<Param, Progress, Return>
{
    public static final String TAG = AsyncDeleteFile.class.getSimpleName();

    @SuppressWarnings("unchecked")
    public AsyncDeleteFile(Context ctx)
    {
        // The inner task is typed String, Void, Boolean, and the unchecked cast fits it under the
        // wrapper's generic parameters, so doTask must be given String paths.
        super(ctx, (BetterAsyncTask<Param, Progress, Return>) new DeleteFileTask(ctx),
                BetterAsyncTaskWrapper.NO_ASYNC_PROGRESS);
    }

    @Override
    public void doTask(Param... param)
    {
        task.execute(param);
    }

    private static class DeleteFileTask extends BetterAsyncTask<String, Void, Boolean>
    {

        public DeleteFileTask(Context ctx)
        {
            super(ctx);
        }

        @Override
        protected Boolean doCheckedInBackground(Context context, String... files) throws Exception
        {
            boolean result = false;
            Log.d(TAG, "Delete file " + files[0]);
            // deleteQuietly swallows failures and removes directories recursively, so a missing
            // path raises nothing, and only files[0] is ever used.
            FileUtils.deleteQuietly(new File(files[0]));
            return result;
        }

        @Override
        protected void after(Context context, Boolean result)
        {
        }

        @Override
        protected void handleError(Context context, Exception error)
        {
        }

    }
}
