// Stand-in for the maker's core library (not served by any registry): implicit column names of the legacy schema.
package br.com.ralronex.core.jpa.support;

import org.hibernate.boot.model.naming.Identifier;
import org.hibernate.boot.model.naming.ImplicitJoinColumnNameSource;
import org.hibernate.boot.model.naming.ImplicitNamingStrategyJpaCompliantImpl;

/**
 * A join column with no name is named after its attribute ({@code situacaoDebito}), not after the
 * attribute and the referenced column as JPA's default does.
 */
public class EloImplicitNamingStrategy extends ImplicitNamingStrategyJpaCompliantImpl {

    @Override
    public Identifier determineJoinColumnName(ImplicitJoinColumnNameSource source) {
        if (source.getAttributePath() == null || source.getNature() != ImplicitJoinColumnNameSource.Nature.ENTITY) {
            return super.determineJoinColumnName(source);
        }
        return toIdentifier(source.getAttributePath().getProperty(), source.getBuildingContext());
    }
}
