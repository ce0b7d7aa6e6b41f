/*
 * Reads certidões de dívida ativa through JPQL on the shared EntityManager and prints one as a
 * PDF. One lookup goes from a parcela's composite id to the certidões that list it. Another goes
 * from an optional set of filters to the certidões still free for a petition. Printing loads the
 * document, orders its items and hands them with header parameters to a Jasper report, and no
 * method writes data.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Certidões de dívida ativa (CDAs): documents whose dívida ativa items list debit parcelas.
 */
@Service
@RequiredArgsConstructor
public class CertidaoDividaAtivaService {

    /**
     * Template name handed to reportFileResolverFactory, which locates the file at print time.
     */
    private static final String RELATORIO_CERTIDAO_DIVIDA_ATIVA = "certidao-divida-ativa.jrxml";

    private final ReportFileResolverFactory reportFileResolverFactory;

    /**
     * Injected by the container, so it takes part in the caller's transaction.
     */
    @PersistenceContext
    private EntityManager entityManager;

    /**
     * The certidões that hold an item of the parcela.
     */
    public List<CertidaoDividaAtivaDTO> findByDebitoParcela(DebitoParcelaId id) {
        // The parcela key is spread over the item's own columns and matched one by one; distinct
        // collapses several items of one parcela in the same certidão into one row.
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

    /**
     * Certidões (documents with dívida ativa items), not cancelled, matching the filters, that are neither in a
     * petition already nor in a petition lot that was not removed; one row per certidão with its contribuinte.
     */
    public List<CdaGeracaoPeticaoDTO> findCdaGeracaoPeticao(GeracaoLotePeticaoDTO filtro) {
        // Fixed part: not cancelled, at least one dívida ativa item, not linked as a certidão of
        // any petition, and not in a lote whose excluido flag is false, so items of deleted lotes
        // do not block.
        StringBuilder jpql = new StringBuilder("select new br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO(d.id, d.pessoa.id) "
                + "from Documento d where d.cancelado = :nao "
                + "and exists (select i from DocumentoItemDividaAtiva i where i.id.entidade = d.entidade and i.id.exercicio = d.exercicio "
                + "and i.id.tipoDocumento = d.tipoDocumento and i.id.documento = d.documento) "
                + "and not exists (select p from Documento p join p.certidoesDividaAtivaPeticao c where c.id = d.id) "
                + "and not exists (select det from LotePeticaoItemDetalhe det where det.documento.id = d.id and det.item.lote.excluido = :nao)");
        // Parameters are gathered alongside their clauses so that only names present in the final
        // query are bound; binding a name the query lacks makes JPA throw.
        Map<String, Object> parametros = new HashMap<>();
        // One false value serves both the cancelado and the excluido tests.
        parametros.put("nao", Boolean.FALSE);
        if (Objects.nonNull(filtro.getExercicio())) {
            jpql.append(" and d.exercicio = :exercicio");
            parametros.put("exercicio", filtro.getExercicio());
        }
        if (Objects.nonNull(filtro.getDataEmissaoInicial())) {
            // The range is applied only when the start date is given, and both bounds are
            // inclusive.
            jpql.append(" and d.dataEmissao between :dataEmissaoInicial and :dataEmissaoFinal");
            parametros.put("dataEmissaoInicial", filtro.getDataEmissaoInicial());
            parametros.put("dataEmissaoFinal", filtro.getDataEmissaoFinal());
        }
        if (Objects.nonNull(filtro.getTipoCadastro())) {
            jpql.append(" and d.cadastroGeral.tipoCadastro = :tipoCadastro");
            // The filter carries the numeric code; fromValue turns it into the enum that the
            // mapped field holds.
            parametros.put("tipoCadastro", TipoCadastro.fromValue(filtro.getTipoCadastro()));
        }
        if (Objects.nonNull(filtro.getCadastroGeral())) {
            jpql.append(" and d.cadastroGeral.cadastroGeral = :cadastroGeral");
            parametros.put("cadastroGeral", filtro.getCadastroGeral());
        }
        if (Objects.nonNull(filtro.getPessoa())) {
            jpql.append(" and d.pessoa.id = :pessoa");
            parametros.put("pessoa", filtro.getPessoa());
        }
        // Ordering by id keeps the result stable between runs.
        jpql.append(" order by d.id");
        TypedQuery<CdaGeracaoPeticaoDTO> query = entityManager.createQuery(jpql.toString(), CdaGeracaoPeticaoDTO.class);
        parametros.forEach(query::setParameter);
        return query.getResultList();
    }

    /**
     * The certificate as a PDF: its number, taxpayer and cadastro, and one line per debt
     * inscribed with its values.
     */
    @Transactional(readOnly = true)
    public byte[] printCertidaoDividaAtiva(Long idDocumento) {
        Documento documento = entityManager.find(Documento.class, idDocumento);
        // A document without dívida ativa items is treated as no certidão at all, with the same
        // message as a missing id.
        if (Objects.isNull(documento) || documento.getDocumentoItemDividaAtivas().isEmpty()) {
            throw new EloValidationException(String.format("Certidão de dívida ativa %d não encontrada.", idDocumento));
        }
        // Items follow their sequenciaItem, so the collection's own order is not relied on.
        List<DocumentoItemDividaAtiva> itens = documento.getDocumentoItemDividaAtivas().stream()
                .sorted(Comparator.comparing((DocumentoItemDividaAtiva item) -> item.getId().getSequenciaItem()))
                .collect(Collectors.toList());

        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, Object> parametros = new LinkedHashMap<>();
        // For example, documento 125 of exercício 9 prints as 125/9.
        parametros.put("NUMERO", String.format("%d/%d", documento.getDocumento(), documento.getExercicio()));
        parametros.put("DATA_EMISSAO", documento.getDataEmissao());
        // A missing person, document number or cadastro prints as an empty string rather than
        // null.
        parametros.put("CONTRIBUINTE", Objects.isNull(documento.getPessoa()) ? "" : documento.getPessoa().getNome());
        parametros.put("CNPJ_CPF", Objects.toString(documento.getCnpjCpf(), ""));
        // The cadastro shows as its kind's description followed by its number.
        parametros.put("CADASTRO", Objects.isNull(documento.getCadastroGeral()) ? ""
                : String.format("%s %d", documento.getCadastroGeral().getTipoCadastro().getDescricao(), documento.getCadastroGeral().getCadastroGeral()));
        // Cancelled certidões are still printed, marked Cancelada; for others the field is left
        // empty.
        parametros.put("SITUACAO", Boolean.TRUE.equals(documento.getCancelado()) ? "Cancelada" : "");
        // The sorted items feed the report's main dataset, one row per item.
        ReportDatasource datasource = ReportDatasource.builder()
                .add(ReportDatasource.MAIN, DatasetLoaders.fromRecords(itens, DocumentoItemDividaAtiva.class))
                .params(parametros)
                .build();
        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile(RELATORIO_CERTIDAO_DIVIDA_ATIVA))
                .setReportDatasource(datasource)
                .build()
                .exportToPdf();
    }
}
