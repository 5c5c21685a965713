package weaver.fw.com.util;

import com.zalmevel.platform.bean.CalInfo;

import java.util.ArrayList;
import java.util.List;

/** The schedule entries the server sent, and the ids of those it deleted. */
public class CalDateList {
    public List<CalInfo> list = new ArrayList<CalInfo>();
    public List<String> delList = new ArrayList<String>();
}
