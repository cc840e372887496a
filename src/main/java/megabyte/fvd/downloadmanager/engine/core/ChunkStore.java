/*
 * Persists a ChunkDownloader's part through its part DAO, and reports overload from that same DAO.
 */
package megabyte.fvd.downloadmanager.engine.core;

final class ChunkStore implements ProgressStore {
  final ChunkDownloader owner;
  ChunkStore(ChunkDownloader owner) {
    this.owner = owner;
  }
  
  @Override
  public final boolean isOverloaded() {
    return this.owner.partDao.isOverloaded();
  }
  
  @Override
  public final void flush() {
    this.owner.partDao.updateChunks(this.owner.part);
  }
}
