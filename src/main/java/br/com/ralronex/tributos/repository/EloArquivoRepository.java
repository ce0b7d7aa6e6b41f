/*
 * Reads the files attached to a cadastro geral as images and tags those files with this module's
 * key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EloArquivo;
import br.com.ralronex.tributos.dto.EloArquivoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.transaction.annotation.Transactional;

/**
 * Files and images are matched by shared id, not by a mapped relation.
 */
public interface EloArquivoRepository extends CrudRepository<EloArquivo, Long> {

    /**
     * The files kept as images of a cadastro geral (each image shares its id with its file).
     */
    @Query(value = "select new br.com.ralronex.tributos.dto.EloArquivoDTO(a.id, a.nome, a.contentType, a.tamanho, a.dataCriacao, i.usuario) "
        + "from EloArquivo a, CadastroGeralImagem i where i.id = a.id and i.cadastroGeral.id = :cadastroGeral",
        countQuery = "select count(a) from EloArquivo a, CadastroGeralImagem i where i.id = a.id and i.cadastroGeral.id = :cadastroGeral")
    Page<EloArquivoDTO> findEloArquivoByCadastroGeralImagemId(Long cadastroGeral, Pageable pageable);

    @Modifying
    @Transactional
    @Query("update EloArquivo a set a.modulo = :modulo where a.id in (select i.id from CadastroGeralImagem i) "
        + "and (a.modulo is null or a.modulo <> :modulo)")
    int updateEloArquivoModulo(String modulo);

    /**
     * Marks the files of the cadastro images as files of this module.
     */
    default void updateEloArquivoModuloByImagemId() {
        // Passes the key of Modulo.OXY_TRIBUTOS to the update and drops the changed-row count.
        updateEloArquivoModulo(Modulo.OXY_TRIBUTOS.getKey());
    }
}
