/*
 * Background thread that polls the player server for the current project, downloads it, follows
 * its linked projects and resources, and announces the finished set. run posts a request every
 * updateInterval ms; on success it takes the first returned bean as the current project, cancels
 * earlier work and registers the download with this object as callback. Each completed file is
 * parsed in loadProject; handleRelations queues its resource paths, and syncChildNodes fetches and
 * registers linked projects. loadedIds holds projects still being resolved; when it empties,
 * downloadAll fetches the resources and the last one to finish triggers broadcastUpdate.
 */
package com.evvato.winallplayer.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evvato.filetransfer.consts.FileTransferManager;
import com.evvato.filetransfer.consts.TransferCallback;
import com.evvato.winallplayer.project.ProjectSource;
import com.evvato.winallplayer.relation.ProjectInfoFactory;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDownloader extends Thread implements TransferCallback{
	private String serverUrl = "";
	private String lastRequest = "";
	private Context context;
	/**
	 * Polling period in milliseconds; two minutes unless the updateInterval preference overrides
	 * it.
	 */
	private int updateInterval = 120000;
	private SharedPreferences prefs = null;

	private String groupCode;
	// 已经加载完毕的项目
	private Set<ProjectBean> loadedProjects;
	// 已经加载完毕的项目id
	private Set<Integer> loadedIds;
	// 需要加载的项目
	private Set<String> preProjects;
	// 所有节目共用的存储路径
	private String projectDir;
	// 存放文件名和id的关系
	private Map<String, Integer> projectIds;
	// 当前播放的节目
	private String currentProject;
	// 用于循环的线程判断
	private boolean running = true;

	public ProjectDownloader(Context context) {

		init(context);

	}

	/**
	 * Set has only remove(Object), so the int is boxed and removed as a value, not as an index.
	 */
	private void removeProjectId(int id) {
		loadedIds.remove(id);
	}

	/**
	 * 判断相对路径是否位于存储目录之内
	 */
	private static boolean staysInProjectDir(String name) {
		if (name == null) {
			return false;
		}
		// Splits on both slash and backslash and rejects any segment equal to "..": "a/../b"
		// fails, "a/b..c" passes.
		for (String segment : name.split("[/\\\\]")) {
			if (segment.equals("..")) {
				return false;
			}
		}
		return true;
	}

	private void init(Context context) {
		this.context = context;
		try {
			// Blocks the constructing thread for two seconds before the preferences are read.
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		// Synchronized wrappers guard each single call; LinkedHashSet keeps insertion order, which
		// sets the order of entries in the relation JSON.
		loadedProjects = Collections
				.synchronizedSet(new LinkedHashSet<ProjectBean>());
		loadedIds = Collections.synchronizedSet(new LinkedHashSet<Integer>());
		preProjects = Collections
				.synchronizedSet(new LinkedHashSet<String>());
		projectIds = Collections
				.synchronizedMap(new TreeMap<String, Integer>());
		prefs = context.getSharedPreferences("sharedData", Context.MODE_MULTI_PROCESS);
		groupCode = prefs.getString("gc", "A");
		projectDir = prefs.getString("project_dir", "/mnt/sdcard");
		// Server URL is built from the httpIP and httpPort preferences with the /player path.
		serverUrl = "http://" + prefs.getString("httpIP", "192.168.1.15") + ":"
				+ prefs.getString("httpPort", "9099") + "/player";
		updateInterval = prefs.getInt("updateInterval", 120000);
		currentProject = prefs.getString("currentProject", "");
	}

	/**
	 * 处理相关联节点
	 */
	private void handleRelations(ProjectSource p, int id) {
		List<String> res = p.getResourcePaths();
		for (String r : res) {
			// Resource paths that would leave the project directory are logged and skipped, not
			// queued.
			if (staysInProjectDir(r)) {
				preProjects.add(r);
			} else {
				Log.i("http", "忽略资源路径" + r);
			}
		}
		List<Integer> relations = p.getLinkedProjectIds();
		if (relations.size() > 0) {
			Log.i("http", id + " 有孩子节点" + relations);
			// Blocks until the server answers with success or the downloader stops; the id stays
			// in loadedIds until then.
			syncChildNodes(relations, id);
		} else {
			Log.i("http", "没有相关联的项目" + id);
			// 移除从所有节点中移除
			removeProjectId(id);
			// Example: parent 1 links 2 and 3, so ids go {1}, then {1,2,3}, then {2,3} after the
			// fetch; 2 and 3 have no links, each is removed here, and downloadAll runs once the
			// set is empty.
			if (loadedIds.size() == 0) {
				downloadAll();
			}
		}
	}

	private void onProjectDownloaded(String path, ProjectSource p, int id) {
		Log.i("http", "主项目下载完成" + path + "  " + id);
		// Only the main project comes here, since stopAll emptied loadedProjects before its
		// download; children are recorded in syncChildNodes when registered.
		loadedProjects.add(new ProjectBean(id, path));
		loadedIds.add(id);
		handleRelations(p, id);
	}

	/**
	 * 从服务器获取关联节点
	 */
	private void syncChildNodes(List<Integer> projectId, int id) {
		while (running) {
			RequestParams params = new RequestParams();
			params.setGc(groupCode);
			// Protocol 2002 with preIds asks the server for the projects behind the given ids.
			params.setProtocol(2002);
			params.setPreIds(projectId);
			String s = ProjectJsonCodec.buildRequest(params);
			Log.i("http", s);
			// 请求数据，直到相关的节点全部被加入进来
			String json = HttpClient.post(serverUrl, s);
			if (json == null) {
				Log.i("http", "请求数据失败");
				synchronized (this) {
					try {
						// A failed post, or a return code other than 0000, retries after four
						// seconds for as long as running is true.
						wait(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;

			}

			Log.i("http", json);
			// 解析json
			ResponseData rd = ProjectJsonCodec.parseResponse(json);
			if (rd.getRetcode().equals("0000")) {
				// 成功获取到了相关的节点
				List<ProjectBean> relation = rd.getProjectBeans();
				Log.i("http", relation.size() + " 总共有多少个子节点被加载进来");
				for (ProjectBean p : relation) {
					// 合成本地存储地址
					int pid = p.getId();
					String name = p.getFilePath();
					name = PathUtil.normalizeSeparators(name);
					// Child paths are normalized and checked like resource paths; a rejected child
					// is never recorded or downloaded.
					if (!staysInProjectDir(name)) {
						Log.i("http", pid + " 忽略路径" + name);
						continue;
					}
					String d = PathUtil.joinPath(projectDir, name);
					Log.i("http", pid + " " + d + "包含吗");
					// Maps the local path to the id, so loadProject can find the id when the
					// transfer callback reports that path.
					projectIds.put(d, pid);
					// A child already in loadedProjects is not registered again.
					if (!loadedProjects.contains(new ProjectBean(pid, d))) {
						Log.i("http", pid + " " + d + "不包含--------");
						// 加载中的项目加入集合
						loadedProjects.add(new ProjectBean(pid, d));
						loadedIds.add(pid);
						// The remote file path is the source and the joined local path the target;
						// this object is the callback, so the child comes back through
						// onTransferUpdate and loadProject.
						FileTransferManager.getInstance().register(
								p.getFilePath(), d, this);
					}
				}
				removeProjectId(id);
				Log.i("http", id + "  被移除");
				if (loadedIds.size() == 0) {
					downloadAll();
				}
				break;
			} else {
				Log.i("http", rd.getRetcode() + "请求数据失败");
				synchronized (this) {
					try {
						wait(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				continue;
			}

		}
	}

	private void broadcastUpdate() {
		Log.i("http", "发送广播通告");
		SharedPreferences.Editor editor = prefs.edit();
		// Stores the relation JSON and the current project before broadcasting, so receivers such
		// as UpdateNotifier read the new values; commit writes synchronously.
		editor.putString("relation", buildRelationJson());
		editor.putString("currentProject", currentProject);
		editor.commit();

		Intent intent = new Intent("com.evvato.ics.notifyupdate");
		context.sendBroadcast(intent);
	}

	private String buildRelationJson() {
		Iterator<ProjectBean> it = loadedProjects.iterator();

		JSONObject jsonObject = new JSONObject();
		JSONArray smsdt = new JSONArray();
		try {
			// Result shape: {"project": local path of the current project, "allProject": [{"id":
			// .., "path": ..}, ...]}, in the order projects were recorded.
			jsonObject.put("project",
					PathUtil.joinPath(projectDir,
							PathUtil.normalizeSeparators(currentProject)));
			while (it.hasNext()) {
				ProjectBean p = it.next();
				JSONObject j = new JSONObject();
				j.put("id", p.getId());
				j.put("path", p.getFilePath());

				smsdt.put(j);
			}
			jsonObject.put("allProject", smsdt);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * 下载所有的任务
	 */
	private void downloadAll() {
		Log.i("http", " 所有的project " + loadedProjects);
		Log.i("http", "开始下载所有任务" + preProjects);
		// With no resources queued the update is announced at once, and the loop below has nothing
		// to register.
		if (preProjects.size() == 0) {
			broadcastUpdate();

		}
		// 每个任务下载完毕后检查是否需要广播
		synchronized (preProjects) {
			for (String p : preProjects) {
				FileTransferManager.getInstance().register(p,
						PathUtil.joinPath(projectDir, p), new TransferCallback() {

							@Override
							public void onTransferUpdate(int status, String url,
									String path, long loaded, long total,
									boolean instant, boolean isComplete) {
								// 下载完成执行相应操作
								if (status == 100003
										|| status == 100005) {
									boolean last;
									// Removal and the emptiness check happen under one lock, so
									// only the callback that empties the set broadcasts.
									synchronized (preProjects) {
										preProjects.remove(url);
										last = preProjects.size() == 0;
									}
									if (last) {
										broadcastUpdate();
									}
								}
							}

						});
			}

		}
	}

	/**
	 * 停止所有的下载任务
	 */
	private void stopAll() {
		Log.i("http", "停止所有任务");
		// Cancels every queued resource transfer and forgets all projects, so a new main project
		// starts from an empty state.
		synchronized (preProjects) {
			for (String s : preProjects) {
				FileTransferManager.getInstance().cancel(s,
						PathUtil.joinPath(projectDir, s));
			}
			preProjects.clear();
		}
		loadedIds.clear();
		loadedProjects.clear();
	}

	/**
	 * 释放模块
	 */
	public void release() {
		// Clearing running ends the polling loop after its current wait and stops retries in
		// syncChildNodes; callbacks that arrive afterwards skip parsing.
		running = false;
		stopAll();
		loadedIds = null;
		loadedProjects = null;
		preProjects = null;
		projectIds = null;
	}

	/**
	 * 加载项目任务数据
	 */
	private void loadProject(String path) {
		ProjectSource p = ProjectInfoFactory.parseInfo(path);
		if (p != null) {
			// The id comes from projectIds, keyed by the same local path the download was
			// registered with.
			Integer id = projectIds.get(path);
			Log.i("http", id + " 项目id");
			// An empty loadedProjects means this is the main project, freshly reset by stopAll;
			// otherwise the file is a child already recorded.
			if (loadedProjects.size() == 0) {
				onProjectDownloaded(path, p, id);
			} else {
				handleRelations(p, id);
			}
		}
	}

	/**
	 * 文件下载的回调消息
	 */
	@Override
	public void onTransferUpdate(int status, String url, String path,
			long loaded, long total, boolean instant, boolean isComplete) {
		// Only statuses 100003 and 100005 lead to parsing; other transfer updates are ignored.
		if (status == 100003
				|| status == 100005) {
			// 下载成功执行解析
			if (running) {
				loadProject(path);
			}
		}
	}

	@Override
	public void run() {
		while (running) {
			RequestParams params = new RequestParams();
			params.setGc(groupCode);
			// Sends the current project path, restored from preferences at construction, together
			// with the group code.
			params.setPreUrl(currentProject);
			lastRequest = ProjectJsonCodec.buildRequest(params);
			Log.i("http", "ICS更新节目请求--" + lastRequest);
			// 同步请求数据  首次的时候会请求一次
			String json = HttpClient.post(serverUrl, lastRequest);
			if (json != null) {
				Log.i("http", "服务器返回数据：" + json);
				ResponseData rd = ProjectJsonCodec.parseResponse(json);
				if (rd.getRetcode().equals("0000")) {
					Log.i("http", "成功拿到更新数据");
					// 成功获取到了具体的节目信息 对这个进行处理，下载
					List<ProjectBean> project = rd.getProjectBeans();
					// The first bean becomes the new current project, so a successful reply must
					// list at least one.
					ProjectBean individual = project.remove(0);
					String filePath = individual.getFilePath();
					if (filePath != null
							&& staysInProjectDir(PathUtil.normalizeSeparators(filePath))) {
						currentProject = filePath;
						String tempPath = PathUtil.joinPath(projectDir, PathUtil.normalizeSeparators(currentProject));
						projectIds.put(tempPath, individual.getId());
						// 停止之前的所有任务
						stopAll();
						FileTransferManager.getInstance().register(PathUtil.normalizeSeparators(currentProject),
								tempPath, this);
					} else {
						Log.i("http", "忽略节目路径" + filePath);
					}
				}
			}
			synchronized (this) {
				try {
					// The wait follows every pass, failed or not, so the server is asked at most
					// once per interval.
					wait(updateInterval); // 每隔一段时间查询一次
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
