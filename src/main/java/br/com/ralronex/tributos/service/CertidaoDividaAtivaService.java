package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.stereotype.Service;

/**
 * Certidões de dívida ativa (CDAs): documents whose dívida ativa items list debit parcelas.
 */
@Service
public class CertidaoDividaAtivaService {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The certidões that hold an item of the parcela.
     */
    public List<CertidaoDividaAtivaDTO> findByDebitoParcela(DebitoParcelaId id) {
        return entityManager.createQuery("select distinct new br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO(d.id, "
                        + "i.id.entidade, i.id.exercicio, i.id.tipoDocumento, i.id.documento) "
                        + "from DocumentoItemDividaAtiva i join i.documento d "
                        + "where i.id.entidade = :entidade and i.exercicioDebito = :exercicio and i.tipoCadastro = :tipoCadastro "
                        + "and i.cadastroGeral = :cadastroGeral and i.codigoDivida = :divida and i.subDivida = :subDivida "
                        + "and i.parcela = :parcela", CertidaoDividaAtivaDTO.class)
                .setParameter("entidade", id.getEntidade())
                .setParameter("exercicio", id.getExercicio())
                .setParameter("tipoCadastro", id.getTipoCadastro())
                .setParameter("cadastroGeral", id.getCadastroGeral())
                .setParameter("divida", id.getDivida())
                .setParameter("subDivida", id.getSubDivida())
                .setParameter("parcela", id.getParcela())
                .getResultList();
    }
}
