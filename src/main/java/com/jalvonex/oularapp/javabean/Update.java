/*
 * Plain record of a module name, version and module id with an isUpdate flag, printed by toString.
 */
package com.jalvonex.oularapp.javabean;

/**
 * 升级app实体类
 */

public class Update {
	public String moduleName;
	public String version;
	public String AppModuleId;
	public boolean isUpdate;

	@Override
	public String toString() {
		return "Update [AppModuleId=" + AppModuleId + ", isUpdate=" + isUpdate
				+ ", moduleName=" + moduleName + ", version=" + version + "]";
	}
}
