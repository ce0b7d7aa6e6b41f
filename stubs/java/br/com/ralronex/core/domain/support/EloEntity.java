// Stand-in for the maker's core library (not served by any registry): common interface of the entities.
package br.com.ralronex.core.domain.support;

public interface EloEntity<ID> {

    ID getId();

    void setId(ID id);

}
