/*
 * Loads beans from the database or from JSON by reflection. Each concrete bean class supplies its
 * table through a public static TABLE field and a static factory, named by GET_BEAN, that takes
 * (Class, Cursor). getBeans resolves both through getAccessor, queries the application's DBManager
 * and calls the factory once per row. LoadDatabaseBeans runs that query as an async task: before
 * clears the adapter, the background step invokes the static getBeans reflectively, and after
 * fills the adapter and notifies the listener.
 */
package uk.co.cytarix.android.utils.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.github.droidfu.concurrent.BetterAsyncTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.cytarix.android.activities.general.ApplicationContext;
import uk.co.cytarix.android.activities.general.DBManager;
import uk.co.cytarix.android.exceptions.MiderelRuntimeException;
import uk.co.cytarix.android.utilclasses.LangUtils;
import uk.co.cytarix.android.utilclasses.TaskCompleteListener;

public abstract class AbstractDatabaseBean<A> extends AbstractBean {

	public static class LoadDatabaseBeans<B extends AbstractDatabaseBean>
			extends BetterAsyncTask<LoadParameters<B>, Void, List<B>> {

		private ArrayAdapter<B> mAdapter;
		private Class<B> mClass;
		private TaskCompleteListener mListener;

		public LoadDatabaseBeans(final Context context, final Class<B> beanClass,
				final ArrayAdapter<B> adapter, final TaskCompleteListener listener) {
			super(context);
			this.mAdapter = adapter;
			this.mClass = beanClass;
			this.mListener = listener;
			useCustomDialog(900);
		}

		/**
		 * Notifies the adapter once after all items are added, then calls the listener, which
		 * therefore sees the filled adapter.
		 */
		@Override
		protected void after(final Context context, final List<B> result) {
			for (final B item : result) {
				mAdapter.add(item);
			}
			mAdapter.notifyDataSetChanged();
			if (mListener != null) {
				mListener.onTaskComplete();
			}
		}

		/**
		 * Clears the adapter so that results from an earlier run do not remain.
		 */
		@Override
		protected void before(final Context context) {
			mAdapter.clear();
		}

		@Override
		protected void handleError(final Context context, final Exception e) {
			Log.e(TAG, "Error in Task", e);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected List<B> doCheckedInBackground(final Context context,
				final LoadParameters<B>... params) throws Exception {

			// Only params[0] is used. Its fields are passed in PARAM_TYPES order to the static
			// getBeans found on the class given to the constructor, so a bean class that declares
			// its own getBeans with this signature replaces the default query.
			Object[] methodParms = new Object[] { params[0].beanClass,
					params[0].columns, params[0].where, params[0].whereArgs,
					params[0].groupBy, params[0].having, params[0].orderBy,
					params[0].limit };
			return (List<B>) MethodUtils.invokeStaticMethod(mClass, GET_BEANS,
					methodParms, PARAM_TYPES);
		}
	}

	public static class LoadParameters<B extends AbstractDatabaseBean> {

		public final Class<B> beanClass;
		public String[] columns;
		public String groupBy = null;
		public String having = null;
		public String limit = null;
		public String orderBy = null;
		public String where = null;
		public String[] whereArgs = null;

		public LoadParameters(final Class<B> beanType) {
			this.beanClass = beanType;
		}

	}

	/**
	 * Name of the static query method that LoadDatabaseBeans invokes; its parameters must match
	 * PARAM_TYPES exactly.
	 */
	protected static final String GET_BEANS = "getBeans";

	/**
	 * getAccessor reads this field by name from the bean class, so a subclass can declare its own
	 * GET_BEAN naming another static (Class, Cursor) factory.
	 */
	public static final String GET_BEAN = "getBean";

	protected static final String TABLE_FIELD = "TABLE";

	private static final long serialVersionUID = 1L;

	private static final String TAG = AbstractDatabaseBean.class
			.getSimpleName();

	@SuppressWarnings("rawtypes")
	public static Class<?>[] PARAM_TYPES = { Class.class, String[].class,
			String.class, String[].class, String.class, String.class,
			String.class, String.class };

	/**
	 * Needs a no-argument constructor. Each JSON value is copied with optString, so setFrom
	 * receives only strings: a number 42 arrives as "42".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <B extends AbstractDatabaseBean> B getBean(
			final Class<B> beanClass, final JSONObject json) {

		final B bean;
		try {
			bean = beanClass.newInstance();
		} catch (final IllegalAccessException e) {
			Log.e(TAG, "Illegal Argument", e);
			throw new MiderelRuntimeException(e);
		} catch (final InstantiationException e) {
			Log.e(TAG, "Instantion Error", e);
			throw new MiderelRuntimeException(e);
		}

		ContentValues values = new ContentValues();
		for (Iterator iterator = json.keys(); iterator.hasNext();) {
			String next = (String) iterator.next();
			values.put(next, json.optString(next));
		}
		Log.d(TAG, "ContentValues from JSON :" + values.toString());
		bean.setFrom(values);
		return bean;
	}

	/* utility methods */
	public static <B extends AbstractDatabaseBean> List<B> getBeans(
			final Class<B> beanClass, final JSONArray jsonArray) {
		// Builds one bean per element, in order. An empty array gives an empty list, and an
		// element that is not an object aborts the whole conversion.
		List<B> result = new ArrayList<B>();
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				result.add(getBean(beanClass, jsonArray.getJSONObject(i)));
			}
		} catch (JSONException e) {
			throw new MiderelRuntimeException("No JSONObject found", beanClass
					.getSimpleName(), e);
		}

		return result;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <B extends AbstractDatabaseBean> B getBean(
			final Class<B> beanClass, final Cursor cursor) {

		final B bean;
		try {
			bean = beanClass.newInstance();
		} catch (final IllegalAccessException e) {
			Log.e(TAG, "Illegal Argument", e);
			throw new MiderelRuntimeException(e);
		} catch (final InstantiationException e) {
			Log.e(TAG, "Instantion Error", e);
			throw new MiderelRuntimeException(e);
		}

		ContentValues values = new ContentValues();
		// Copies only the row where the cursor currently sits; the caller moves the cursor.
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		bean.setFrom(values);
		return bean;
	}

	/**
	 * readDeclaredStaticField sees only public static fields declared on the class itself, so each
	 * concrete bean needs its own TABLE. A missing TABLE raises IllegalArgumentException, which is
	 * rethrown with the class name.
	 */
	public static String getTableName(
			Class<? extends AbstractDatabaseBean> classToQuery) {
		String tableName;
		try {
			tableName = (String) FieldUtils.readDeclaredStaticField(
					classToQuery, TABLE_FIELD);
		} catch (IllegalAccessException e) {
			throw new MiderelRuntimeException("Unable to determine Bean table!",
					e);
		} catch (IllegalArgumentException e) {
			throw new MiderelRuntimeException("Unable to determine Bean table for "
					+ classToQuery.getSimpleName());
		}
		return tableName;
	}

	@SuppressWarnings("unchecked")
	public static <B extends AbstractDatabaseBean> List<B> getBeans(
			final Class<B> beanType, final String[] columns,
			final String selection, final String[] selectionArgs,
			final String groupBy, final String having, final String orderBy,
			final String limit) {

		List<B> beans = new ArrayList<B>();
		Cursor cursor = null;
		Pair<String, Method> accessor = getAccessor(beanType);

		final DBManager db = ApplicationContext.getContext().getDBManager();
		try {
			cursor = db.getItems(accessor.getLeft(), columns, selection,
					selectionArgs, groupBy, having, orderBy, limit);
			// An empty result leaves moveToFirst false, so an empty list is returned.
			if (cursor.moveToFirst()) {
				do {
					// The factory is static, hence the null target. The finally block closes the
					// cursor even when reflection fails.
					B bean = (B) accessor.getRight().invoke(null, beanType,
							cursor);
					beans.add(bean);
				} while (cursor.moveToNext());
			}
		} catch (final IllegalArgumentException e) {
			throw new MiderelRuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new MiderelRuntimeException(e);
		} catch (final InvocationTargetException e) {
			throw new MiderelRuntimeException(e);
		} finally {
			// Always close the cursor
			LangUtils.closeQuietly(cursor);
		}
		return beans;
	}

	@SuppressWarnings("rawtypes")
	protected static <B extends AbstractDatabaseBean> Pair<String, Method> getAccessor(
			final Class<B> beanClass) {
		String table;
		Method method;
		try {
			table = getTableName(beanClass);
			// getField also finds the inherited public GET_BEAN. getAccessibleMethod needs an
			// exact (Class, Cursor) public method and returns null otherwise, hence the explicit
			// check.
			method = MethodUtils.getAccessibleMethod(beanClass,
					(String) beanClass.getField("GET_BEAN").get(null),
					Class.class, Cursor.class);
			if (method == null) {
				throw new MiderelRuntimeException("cannot find getBean method for "
						+ beanClass.getName());
			}
		} catch (final IllegalArgumentException e) {
			throw new MiderelRuntimeException(e);
		} catch (final SecurityException e) {
			throw new MiderelRuntimeException(e);
		} catch (final NoSuchFieldException e) {
			throw new MiderelRuntimeException(e);
		} catch (final IllegalAccessException e) {
			throw new MiderelRuntimeException(e);
		}
		return new ImmutablePair<String, Method>(table, method);
	}

	public static long getCount(String table, String where, String[] whereargs) {
		final DBManager db = ApplicationContext.getContext().getDBManager();
		return db.getRowCount(table, where, whereargs);
	}

	public static long getRowCount(final String table, final String selection,
			final String[] selectionArgs) {
		final DBManager db = ApplicationContext.getContext().getDBManager();
		return db.getRowCount(table, selection, selectionArgs);
	}
}
