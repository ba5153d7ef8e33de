// Stand-in for the GetSocial SDK (not served): which activities to read (those of one topic).
package im.getsocial.sdk.communities;

public final class ActivitiesQuery {
    final String topic;

    private ActivitiesQuery(String topic) {
        this.topic = topic;
    }

    public static ActivitiesQuery activitiesInTopic(String topic) {
        return new ActivitiesQuery(topic);
    }
}
