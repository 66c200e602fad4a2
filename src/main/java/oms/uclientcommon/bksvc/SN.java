/*
 * Defines the shared string keys and values for requests sent to a background service and for the
 * results read back from it. One key names the target object and one names the action; the
 * remaining constants name parameters, result fields, notification codes and state lookup keys. A
 * caller puts an object value under OBJ and an action from the matching group under ACTION, adds
 * PARAM_* entries, and reads replies through the RET_* names. The nested GetInfo and SetParam
 * classes hold keys for reading and changing service state.
 */
package oms.uclientcommon.bksvc;

/*
 * 参数跟消息常量们
 * 
 * */
public class SN{

	//ACTION类型：：：当需要传递ACTION，传入__action;obj方法，传入__obj
	public static final String SID = "__sid";
	/**
	 * OBJ and ACTION share the double-underscore prefix of SID above, which keeps these routing
	 * keys apart from the plain PARAM_* names further down.
	 */
	public static final String OBJ = "__obj";
	/**
	 * ACTION is read together with OBJ: the object value selects which VALUE_ACTION_* group
	 * applies, for example OBJ=plugin with ACTION=install.
	 */
	public static final String ACTION = "__action";

	//object
	public static final String VALUE_OBJ_USER = "user";
	public static final String VALUE_OBJ_SYS = "sys";
	public static final String VALUE_OBJ_NETWORK = "network";
	public static final String VALUE_OBJ_PUSH = "push";
	public static final String VALUE_OBJ_PLUGIN = "plugin";
	
	
	//Action
	public static final String VALUE_ACTION_USER_LOGIN = "login";
	/**
	 * Every action string in this class is distinct across all groups, for example "list" appears
	 * only once, so an action value never collides with another object's action.
	 */
	public static final String VALUE_ACTION_USER_LOGOUT = "logout";
	public static final String VALUE_ACTION_USER_REGISTER = "register";
	public static final String VALUE_ACTION_USER_AUTOREGISTER="auto_reg";
	public static final String VALUE_ACTION_USER_MODIFY = "modifyuser";
	public static final String VALUE_ACTION_USER_REG_ACTIVATE = "reg_activate";
	
	public static final String VALUE_ACTION_SYS_VERSION = "checkversion";
	public static final String VALUE_ACTION_SYS_NOTIFY = "ntf";
	public static final String VALUE_ACTION_SYS_NTF_ORIENTATION_CHANGE = "ntf_ui_orientation_change";
	public static final String VALUE_ACTION_SYS_CHECK_FUNCTION_ENTRY = "checkfunctionentry";
	public static final String VALUE_ACTION_SYS_GET_CURRENT_CITY = "getcurrentcity";
	public static final String VALUE_ACTION_SYS_NTF_NETWORKFAILED = "ntf_networkfailed";
	public static final String VALUE_ACTION_SYS_RESETUIAUTOCHECKER = "rst_ui_autochecker";
	
	public static final String VALUE_ACTION_NETWORK_MT_DOWNLOAD = "mt_download";
	public static final String VALUE_ACTION_NETWORK_MT_UPLOAD = "mt_upload";
	public static final String VALUE_ACTION_NETWORK_MT_BATCH_DOWNLOAD="mt_batch_download";
	public static final String VALUE_ACTION_NETWORK_CACHED_DOWNLOAD="cached_download";
	public static final String VALUE_ACTION_NETWORK_RESET_PROXY="reset_proxy";
	public static final String VALUE_ACTION_NETWORK_UPLOAD_FLOWSTAT="upload_flowstat";
	public static final String VALUE_ACTION_NETWORK_PROXY_FAILED_NTF="proxy_failed_ntf";
	public static final String VALUE_ACTION_NETWORK_CLEAR_CACHE="clear_cache";
	public static final String VALUE_ACTION_NETWORK_EXPIRE_CACHE="expire_cache";
	public static final String VALUE_ACTION_NETWORK_DELETE_CACHE="delete_cache";
	public static final String VALUE_ACTION_NETWORK_RESET_FLOWSTAT_TAG="reset_flowstat_tag";
	public static final String VALUE_ACTION_UPLOAD_PROGRESS_NOTIFY = "upload_progress_ntf";
	public static final String VALUE_ACTION_DOWNLOAD_PROGRESS_NOTIFY = "download_progress_ntf";
	
	public static final String VALUE_ACTION_PUSH_PULL = "pull";
	public static final String VALUE_ACTION_PUSH_CHECK_PUSH_LIST = "checkpushlist";
	
	public static final String VALUE_ACTION_PLUGIN_INSTALL = "install";
	public static final String VALUE_ACTION_PLUGIN_UNINSTALL = "uninstall";
	public static final String VALUE_ACTION_PLUGIN_INVOKE = "invoke";
	public static final String VALUE_ACTION_PLUGIN_LIST = "list";
	public static final String VALUE_ACTION_PLUGIN_CHECK_PLUGIN_LIST="checkpluginlist";
	public static final String VALUE_ACTION_PLUGIN_UPDATE_NOTIFY="plugin_ntf";
	public static final String VALUE_ACTION_PLUGINLIST_UPDATE_NOTIFY="pluginlist_updntf";
	
	//Returns
	public static final String RET_ERRCODE = "errcode";//返回值里返回errcode 的name
	public static final String RET_ERRMSG = "errmsg";//返回值里返回errmsg 的name
	public static final String RET_DATA = "retdata";//返回值里返回data 的名称
	public static final String RET_TASKID="taskid";//返回值里返回taskid 的name
	public static final String RET_DATA_ARRAY = "retdataarr";//返回值里返回的数组名


	//PARAMS
	public static final String PARAM_URI = "uri";
	/**
	 * Parameter names that sit beside OBJ and ACTION in a request. Each string here belongs to
	 * only one PARAM_* name, and none uses the double-underscore prefix of the routing keys.
	 */
	public static final String PARAM_NAME = "name";
	public static final String PARAM_DATA = "data";
	public static final String PARAM_URL="url";
	public static final String PARAM_CONTENT_TYPE="content_type";
	public static final String PARAM_FILEPATH="file_path";
	public static final String PARAM_TOTAL_SIZE="total_size";
	public static final String PARAM_CURRENT_SIZE="current_size";
	public static final String PARAM_COUNT_1="count_1";
	public static final String PARAM_COUNT_2="count_2";
	public static final String PARAM_ID_START = "id_start";
	public static final String PARAM_ID_END = "id_end";
	public static final String PARAM_ID_WIDTH = "id_width";
	public static final String PARAM_DO_PROGRESS_CALL = "do_progress_call";
	public static final String PARAM_DO_PROGRESS_CALL_2="do_progress_call_2";
	public static final String PARAM_PRIORITY = "priority";
	public static final String PARAM_CHECK_IN_LIST = "check_in_list";
	public static final String PARAM_FLAG_ALWAYS_RECHECK = "always_recheck";
	public static final String PARAM_PACKAGE_NAME = "packagename";
	public static final String PARAM_SERVICE_TYPE = "service_type";
	public static final String PARAM_RESUME_LAST_DOWNLOAD = "resume_last_download";
	public static final String PARAM_FLAG_IS_TMP = "is_tmp";
	public static final String PARAM_CODE="code";
	
	public static final String PARAM_FLAG_ONLINE = "is_online";
	
	public static final String PARAM_PASSWORD = "password";
	
	public static final String PARAM_FLAG_NEED_ACTIVATE="need_act";
	public static final String PARAM_FLOWSTAT_TAG = "flowtag";
	public static final String PARAM_SYNC_METHOD = "sync_method";
	
	//系统通告
	public static final String PARAM_SYS_NTF_CODE = "ntfcode";
	
	//系统通告编号：
	public static final int VALUE_SYS_NTF_CODE_DC_START = 1;
	/**
	 * Int codes carried under PARAM_SYS_NTF_CODE. The only two defined here, 1 and 2, are
	 * distinct, so a receiver can switch on the code directly.
	 */
	public static final int VALUE_SYS_NTF_CODE_DC_FINISHED = 2;

	/**
	 * The package name and the fully qualified class name together identify the service component.
	 * Both must match that component exactly, or a lookup by these names finds nothing.
	 */
	public static final String BKSERVICE_PACKAGENAME = "com.borqs.uclient";
	public static final String BKSERVICE_CLASSNAME = "com.borqs.uclient.service.BkService";
	
	//get current info 中使用的查询KEY名
	public static class GetInfo{
		/**
		 * Keys for reading current state. MODE_ONLINE and SAVED_STATE have the same text as their
		 * SetParam namesakes, so one key names each such value whether it is read or set.
		 */
		public static String NETWORK_CONNECTED = "network.connected";
		public static String MODE_ONLINE = "mode.online";
		public static String SERVER_HOST = "server.host";
		public static String PLUGIN_LIST = "plugin.list";
		public static String CURRENT_FLOW="newtork.currentflow";
		public static String SAVED_STATE="sys.savedstate";
		
	}
	
	/**
	 * Keys for changing state; PROXY_PINGPONG_CONTENT is the only one with no GetInfo counterpart.
	 */
	public static class SetParam{
		public static String PROXY_PINGPONG_CONTENT="proxy.pingpongcontent";
		public static String MODE_ONLINE = "mode.online";
		public static String SAVED_STATE="sys.savedstate";
	}


}
