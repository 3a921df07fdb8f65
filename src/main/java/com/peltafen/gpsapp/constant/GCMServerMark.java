/*
 * Maps numeric server alert codes, or constant names, to Android string resource ids for alert
 * text. Each constant pairs an id with a resource id. The static lookups scan all constants and
 * fall back to srv_unknown's text when nothing matches. Ids are matched by value, not by ordinal,
 * so gaps in the numbering are allowed.
 */
package com.peltafen.gpsapp.constant;

import com.peltafen.gpsapp.R;

public enum GCMServerMark {
    /**
     * Fallback entry returned by both getKey and getValue when no match is found.
     */
    srv_unknown(0, R.string.alert_msg_unknow),
    srv_errorsource(1, R.string.alert_msg_error_source),
    srv_lowsource(2, R.string.alert_msg_lowsource),
    srv_immediatewarning(3, R.string.alert_msg_immediatewarning),
    srv_openstrongbox(4, R.string.alert_msg_openstrongbox),
    srv_risepulse(5, R.string.alert_msg_risepulse),
    srv_interruptpulse(6, R.string.alert_msg_interruptpulse),
    srv_disconectpulse(7, R.string.alert_msg_disconectpulse),
    srv_stopandturnmachineonlong(8, R.string.alert_msg_stopandturnmachineonlong),
    srv_stopandturnmachineofflong(9, R.string.alert_msg_stopandturnmachineofflong),
    srv_overvelocity(10, R.string.alert_msg_overvelocity),
    srv_gsmsignalloss(11, R.string.alert_msg_gsmsignalloss),
    srv_gpssignalloss(12, R.string.alert_msg_gpssignalloss),
    srv_wrongtracking(13, R.string.alert_msg_wrongtracking),
    srv_delayeddepartment(14, R.string.alert_msg_delayeddepartment),
    srv_turnconditioneroff(15, R.string.alert_msg_turnconditioneroff),
    srv_wrongjourney(16, R.string.alert_msg_wrongjourney),
    srv_latejourney(17, R.string.alert_msg_latejourney),
    srv_ignorelandmark(18, R.string.alert_msg_ignorelandmark),
    srv_warningprovince(19, R.string.alert_msg_warningprovince),
    srv_nodrivernameinput(20, R.string.alert_msg_nodrivernameinput),
    srv_devicefirwareerror(21, R.string.alert_msg_devicefirwareerror),
    srv_concretewrongpoision(22, R.string.alert_msg_concretewrongpoision),
    srv_longttopinprovince(23, R.string.alert_msg_longttopinprovince),
    srv_longstopairconditionon(24, R.string.alert_msg_longstopairconditionon),
    srv_warningfuelchange(25, R.string.alert_msg_warningfuelchange),
    srv_warningoutprovince(26, R.string.alert_msg_warningoutprovince),
    /**
     * The ids jump here (27–34 are absent, and so are 36–39 and 45). Lookups compare the id field,
     * so these gaps need no placeholder constants.
     */
    srv_warningoverspeedinlandmark(35, R.string.alert_msg_warningoverspeedinlandmark),

    srv_warningStopOutProvince(40, R.string.alert_msg_warningStopOutProvince),
    srv_warningStopInAreaNotActive(41, R.string.alert_msg_warningStopInAreaNotActive),
    srv_warningStopMachineOffInProvince(42, R.string.alert_msg_warningStopMachineOffInProvince),
    srv_warningLongStopOutStation(43, R.string.alert_msg_warningLongStopOutStation),
    srv_warningBen(44, R.string.alert_msg_warningBen),
    srv_warningConcreteMoving(46, R.string.alert_msg_warningConcreteMoving);

    /**
     * Can be changed through setId. Enum constants are shared for the whole process, so a change
     * alters what getKey finds for every caller.
     */
    private int id;
    private int desc;

    GCMServerMark(int id, int desc) {
        this.id = id;
        this.desc = desc;
    }

    /**
     * Linear search by the server id, returning the first match's text resource. For example,
     * getKey(35) gives alert_msg_warningoverspeedinlandmark, and getKey(30) gives
     * alert_msg_unknow.
     */
    public static int getKey(int id) {
        for (GCMServerMark e : GCMServerMark.values()) {
            if (e.getId() == id) {
                return e.getDesc();
            }
        }
        return GCMServerMark.srv_unknown.getDesc();
    }

    /**
     * Matches the exact, case-sensitive constant name, such as "srv_overvelocity". A null name
     * matches nothing and yields the unknown text.
     */
    public static int getValue(String name) {
        for (GCMServerMark e : GCMServerMark.values()) {
            if (e.name().equals(name)) {
                return e.getDesc();
            }
        }
        return GCMServerMark.srv_unknown.getDesc();
    }

    public int getId() {
        return id;
    }

    /**
     * Reassigning the id of a shared constant changes getKey's results for everyone.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getDesc() {
        return desc;
    }

    public void setDesc(int desc) {
        this.desc = desc;
    }
}
