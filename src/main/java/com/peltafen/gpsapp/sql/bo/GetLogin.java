package com.peltafen.gpsapp.sql.bo;

import com.peltafen.gpsapp.constant.SystemKey;
import com.peltafen.gpsapp.model.CompanyConfig;
import com.peltafen.gpsapp.model.LockedVehicle;
import com.peltafen.gpsapp.model.Permission;
import com.peltafen.gpsapp.model.VehicleOnline;

import java.util.ArrayList;
import java.util.List;

public class GetLogin
{
	public int id = 0;
	public String userName = "";
	public String password = "";
	public String phone = "";
	public String name = "";
	public String email = "";
	public String deviceKey = "";
	public int companyType;
	public String fullName = "";
	public String userId ="";
	public int xnCode = -1;
	public boolean isRemember = false;
	public String tokenID;
	
	public int companyID;
	/** Danh sách xe trên bản đồ */
	public List<VehicleOnline> vehiclesMaps = new ArrayList<VehicleOnline>();
	public List<LockedVehicle> vehicleLockMaps = new ArrayList<LockedVehicle>();
	public boolean isLogin = false;
	/** Link ảnh đại diện */
	public String avatarLink = "";
	public byte systemKey = (byte) SystemKey.GPS.ordinal();
	/** Thông tin cấu hình của công ty */
	public CompanyConfig companyConfig;
	/** Loại tài khoản login */
	public int userType;
	public VehicleOnline vehicleActice;
	/** Danh sách quyền của user */
	public List<Permission> permissionsList = new ArrayList<Permission>();
}
