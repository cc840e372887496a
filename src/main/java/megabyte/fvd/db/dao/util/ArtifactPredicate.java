/*
 * Tests a cached download artifact to select it for lookup or removal.
 */
package megabyte.fvd.db.dao.util;

interface ArtifactPredicate {

       boolean test(Object artifact);
}
