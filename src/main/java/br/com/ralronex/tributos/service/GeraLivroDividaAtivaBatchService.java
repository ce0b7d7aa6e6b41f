/*
 * Prepares the registros of a dívida ativa book from the parcela tributos being inscribed. The
 * parcela tributos are grouped by debt and parcela or by debt alone, keeping the order they came
 * in. Each group becomes one LivroRegistro numbered through the shared sequenciadores, and the
 * caller's map is filled with the tributos of each registro so they can be saved under it. Once
 * those rows are written, atualizarValorPai recomputes every registro's value in the database from
 * its saved parcela tributos.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.LivroRegistroId;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The work of the dívida ativa book job: the acréscimos of the parcela tributos at the inscription
 * date and the book registros they are inscribed under, by parcela or by debt.
 */
@Service
@RequiredArgsConstructor
public class GeraLivroDividaAtivaBatchService {

    private final CalculoAcrescimoService calculoAcrescimoService;

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Juros, multa and correção of each parcela tributo as of the inscription date, with the default
     * forma de pagamento. An englobed debt is inscribed with the same acréscimos.
     */
    public void calculaAcrescimo(List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos, Boolean englobaDebitos, LocalDate dataInscricao,
                                 FormaPagamento formaPagamentoPadrao) {
        calculoAcrescimoService.calculaAcrescimos(parcelaTributos, formaPagamentoPadrao.getId(), dataInscricao);
    }

    /**
     * One registro for each parcela; the map receives each registro with the tributos inscribed
     * under it.
     */
    public List<LivroRegistro> getRegistrosByInscricaoPorParcela(Livro livro, List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
                                                                 Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate,
                                                                 LivroExistenteSequenciadoresDTO sequenciadores, LocalDate dataInscricao) {
        // The key joins debt id and parcela, so the tributos of debt 7 parcela 2 share key "7/2"
        // and one registro, while parcela 3 of the same debt gets another.
        return registros(livro, agrupa(parcelaTributos, tributo -> tributo.getIdDebito() + "/" + tributo.getParcela()), parcelasToUpdate,
                sequenciadores);
    }

    /**
     * One registro for each debt, holding all its parcelas.
     */
    public List<LivroRegistro> getRegistrosByInscricaoPorDebito(Livro livro, List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
                                                                Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate,
                                                                LivroExistenteSequenciadoresDTO sequenciadores, FormaPagamento formaPagamentoPadrao,
                                                                Boolean englobaDebitos, LocalDate dataInscricao) {
        // The key is the debt id alone, so every parcela of debt 7 falls under key "7" and one
        // registro.
        return registros(livro, agrupa(parcelaTributos, tributo -> String.valueOf(tributo.getIdDebito())), parcelasToUpdate, sequenciadores);
    }

    /**
     * Each registro of the book takes the total of the parcela tributos inscribed under it.
     */
    @Transactional
    public void atualizarValorPai(Livro livro) {
        // Recomputed from the stored rows, not the in-memory totals, so it must run after the
        // parcela tributos are saved; coalesce gives 0 to a registro with no parcela tributo.
        // Example: one row of valor 100, juros 2, multa 1 and correção 0.50 sets its registro to
        // 103.50.
        jdbcTemplate.update("update triblivroregistro r set valor = coalesce((select sum(p.valor + p.valorjuros + p.valormulta + p.valorcorrecao) "
                        + "from triblivroparcelatributo p where p.entidade = r.entidade and p.exercicio = r.exercicio and p.livro = r.livro "
                        + "and p.sequencia = r.sequencia), 0) where r.entidade = :entidade and r.exercicio = :exercicio and r.livro = :livro",
                new MapSqlParameterSource().addValue("entidade", livro.getId().getEntidade()).addValue("exercicio", livro.getId().getExercicio())
                        .addValue("livro", livro.getId().getLivro()));
    }

    private static Map<String, List<GeraLivroDebitoParcelaTributoDTO>> agrupa(List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
                                                                              Function<GeraLivroDebitoParcelaTributoDTO, String> chave) {
        // A LinkedHashMap keeps the groups in the order their first tributo appears, so registro
        // sequences follow the input order.
        return parcelaTributos.stream().collect(Collectors.groupingBy(chave, LinkedHashMap::new, Collectors.toList()));
    }

    private static List<LivroRegistro> registros(Livro livro, Map<String, List<GeraLivroDebitoParcelaTributoDTO>> grupos,
                                                 Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate,
                                                 LivroExistenteSequenciadoresDTO sequenciadores) {
        List<LivroRegistro> registros = new ArrayList<>();
        grupos.values().forEach(tributos -> {
            LivroRegistro registro = new LivroRegistro();
            // proximoRegistro is called once per group, in group order, and gives the registro its
            // sequence within the book.
            registro.setId(new LivroRegistroId(livro, sequenciadores.proximoRegistro()));
            // Folha and inscrição are read as they stand on sequenciadores; nothing in this method
            // changes them between groups.
            registro.setNumeroFolha(sequenciadores.getNumeroFolha());
            registro.setNumeroInscricao(sequenciadores.getNumeroInscricao());
            // Provisional value: principal plus acréscimos summed over the group, starting from
            // zero; two tributos of 50 + 5 and 30 + 3 give 88. atualizarValorPai later overwrites
            // it from the saved rows.
            registro.setValor(tributos.stream().map(tributo -> tributo.getValorPrincipal().add(tributo.getValorAcrescimos()))
                    .reduce(java.math.BigDecimal.ZERO, java.math.BigDecimal::add));
            registros.add(registro);
            // The registro is the map key, tying it to the tributos the caller saves under it.
            parcelasToUpdate.put(registro, tributos);
        });
        return registros;
    }
}
