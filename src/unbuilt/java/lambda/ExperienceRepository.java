/*
 * Forwards each experience lookup, range query, update and delete to one remote data source. Every
 * call passes its arguments and its continuation through, so the remote layer produces the
 * returned result.
 */
package lambda;

public final class ExperienceRepository implements ExperienceDataSource {
    private final ExperienceRemoteData experienceRemoteData;

    public ExperienceRepository(ExperienceRemoteData experienceRemoteData) {
        Intrinsics.checkNotNullParameter(experienceRemoteData, "experienceRemoteData");
        this.experienceRemoteData = experienceRemoteData;
    }

    @Override
    public Object getExperience(String id, long timestamp, Continuation continuation) {
        return this.experienceRemoteData.getExperience(id, timestamp, continuation);
    }

    @Override
    public Object getExperiencesInRange(String id, long from, long to, Continuation continuation) {
        // A null id becomes the empty string before the range lookup; the other three methods pass
        // id through as given.
        if (id == null) {
            id = "";
        }
        return this.experienceRemoteData.getExperiencesInRange(id, from, to, continuation);
    }

    @Override
    public Object updateExperience(String id, ExperienceUpdate experienceUpdate, Continuation continuation) {
        return this.experienceRemoteData.updateExperience(id, experienceUpdate, continuation);
    }

    @Override
    public Object deleteExperience(String id, long experienceId, Continuation continuation) {
        return this.experienceRemoteData.deleteExperience(id, experienceId, continuation);
    }

    /**
     * When bit 1 of mask is set, the given remote source is replaced by a new one built with its
     * own defaults.
     */
    public ExperienceRepository(ExperienceRemoteData experienceRemoteData, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ExperienceRemoteData(null, null, 3, null) : experienceRemoteData);
    }
}
