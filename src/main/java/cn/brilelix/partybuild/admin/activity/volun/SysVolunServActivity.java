package cn.brilelix.partybuild.admin.activity.volun;

import cn.brilelix.partybuild.R;
import cn.brilelix.partybuild.activity.voluntaryservice.VoluServiceActivity;

import org.androidannotations.annotations.EActivity;

/**
 * Volunteer service opened from the system home; the same screen as the member's.
 */
@EActivity(R.layout.activity_volu_service)
public class SysVolunServActivity extends VoluServiceActivity {
}
