package com.cysaren.xxword.columns.diandu2;

// Role item data class
public final class RoleItem {
   /**
    * selected starts true only when roleId equals the dialog's initial role.
    */
   public boolean selected;
   public String roleId;
   public String roleLabel;
}
