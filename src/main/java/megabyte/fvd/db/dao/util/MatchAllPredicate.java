/*
 * Accepts every artifact, so getAll returns copies of the whole cache.
 */
package megabyte.fvd.db.dao.util;

final class MatchAllPredicate implements ArtifactPredicate {
        
    @Override
    public final boolean test(Object artifact) {
        return true;
    }
}
