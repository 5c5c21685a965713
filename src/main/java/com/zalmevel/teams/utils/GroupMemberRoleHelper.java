/*
 * Maps an integer member role code to three aligned lookups: a label string resource, a background
 * color resource and a sort rank. Roles 2 to 5 get their own label and color. Any other role,
 * including 1, gets an empty label and a transparent background. Role 1 still gets its own sort
 * rank.
 */
package com.zalmevel.teams.utils;

import com.zalmevel.teams.imlib.R;

public class GroupMemberRoleHelper {
    
   public static int getTagByRole(int role) {
       switch (role) {
        case 5:
            return R.string.et_group_manager;
            
        case 4:
            return R.string.et_group_customer;
            
        case 3:
            return R.string.et_group_host;
            
        case 2:
            return R.string.et_group_admin;
            
        default:
            return R.string.et_empty;
        }
       
   }
   
   public static int getColorByRole(int role) {
       switch (role) {
        case 5:
            return R.color.et_member_role_manager_bg;
            
        case 4:
            return R.color.et_member_role_customer_bg;
            
        case 3:
            return R.color.et_member_role_host_bg;
            
        case 2:
            return R.color.et_member_role_admin_bg;
            
        default:
            return android.R.color.transparent;
        }
       
   }
   
   
   /**
    * Ranks run 3, 2, 5, 4, 1 from first to last, so role 3 sorts before role 2. Any other role
    * gets 6 and sorts last, e.g. role 7 comes after role 1.
    */
   public static int getRoleTypeOrder(int role) {
       switch (role) {
        case 5:
            return 3;
            
        case 4:
            return 4;
            
        case 3:
            return 1;
            
        case 2:
            return 2;
            
        case 1:
            return 5;
            
        default:
            return 6;
        }
       
   }
   

}
