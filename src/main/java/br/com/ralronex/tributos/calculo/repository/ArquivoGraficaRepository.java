/*
 * Reads, with plain JDBC, the data that a print lot's printer file is written from. loadItens runs
 * ITENS and then CAMPOS_VARIAVEIS with the same parameter, groups the second query's rows by item
 * id, and attaches each list to its item. loadBoletos runs BOLETOS on its own call, and each
 * boleto row carries idItemLoteImpressao so it can be matched to its item. All three queries
 * filter on the lot id bound as :idLote, so only one lot is read at a time.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

/**
 * What the printer's file of a print lot holds, in native SQL: the lot's items with their
 * cadastro, contribuinte, addresses, venal values, compromissário (the first co-responsible
 * proprietário) and debit, and the boletos of the items' carnês.
 */
@Repository
public class ArquivoGraficaRepository {

    /**
     * Only the joins to tribcalculocadastro and tribcadastrogeral are inner. An item missing
     * either is dropped, while a missing person, address, property, dívida or debit only leaves
     * nulls. The contribuinte's address is the one flagged principal, with ties broken by the
     * lowest id. The compromissário is the co-responsible proprietário with the lowest idkey.
     * Setor and quadra are cast to varchar to match the DTO's String fields. The subselects sum
     * the cadastro's resultados, so resultados of 120.50 and 30.00 give a valorTotal of 150.50.
     */
    private static final String ITENS = "select i.id as idItemLoteImpressao, i.ordem, cg.tipocadastro as tipoCadastro, "
            + "cg.cadastrogeral as cadastroGeral, ci.quadriculalocalizacao as quadricula, ci.distritolocalizacao as distrito, "
            + "cast(ci.setorlocalizacao as varchar) as setor, cast(ci.quadralocalizacao as varchar) as quadra, "
            + "p.pessoa as codigoPessoa, p.nome as nomePessoa, p.cnpj_cpf as cnpjCpf, "
            + "le.descricao as logradouro, pe.numero, pe.complemento, be.descricao as bairro, ce.descricao as cidade, "
            + "pe.unidadefederacao as unidadeFederacao, pe.cep, "
            + "li.descricao as logradouroImovel, cg.numero as numeroImovel, cg.complemento as complementoImovel, "
            + "bi.descricao as bairroImovel, cim.descricao as cidadeImovel, cg.cep as cepImovel, "
            + "(select sum(r.valorvenalterritorial) from tribcalculoresultado r where r.idcalculocadastro = cc.id) as valorVenalTerritorial, "
            + "(select sum(r.valorvenalpredial) from tribcalculoresultado r where r.idcalculocadastro = cc.id) as valorVenalPredial, "
            + "(select sum(r.valor) from tribcalculoresultado r where r.idcalculocadastro = cc.id) as valorTotal, "
            + "pc.pessoa as codigoPessoaCompromissario, pc.nome as nomePessoaCompromissario, pc.cnpj_cpf as cnpjCpfCompromissario, "
            + "g.entidade, g.exercicio, g.guiarecolhimento as divida, g.descricao as descricaoDivida, d.iddebito as idDebito, "
            + "d.numeroparcela as numeroParcelas, cc.entidadecarne as entidadeCarne, cc.exerciciocarne as exercicioCarne, "
            + "cc.numerocarne as numeroCarne "
            + "from tribcalculoloteimpressaoitem i "
            + "join tribcalculocadastro cc on cc.id = i.idcalculocadastro "
            + "join tribcadastrogeral cg on cg.idkey = cc.idcadastrogeral "
            + "left join tribcadastroimobiliario ci on ci.idkey = cg.idkey "
            + "left join pessoa p on p.pessoa = cg.pessoa "
            + "left join lateral (select * from pessoaendereco e where e.pessoa = p.pessoa order by e.principal desc, e.id limit 1) pe on true "
            + "left join logradouro le on le.logradouro = pe.logradouro "
            + "left join bairro be on be.bairro = pe.bairro "
            + "left join cidade ce on ce.cidade = pe.cidade "
            + "left join logradouro li on li.logradouro = cg.logradouro "
            + "left join bairro bi on bi.bairro = cg.bairro "
            + "left join cidade cim on cim.cidade = cg.cidade "
            + "left join lateral (select pr.pessoa from tribproprietario pr join tribvinculo v on v.vinculo = pr.vinculo "
            + "where pr.tribcadastrogeral_idkey = cg.idkey and v.tipovinculo = 'CORESPONSAVEL' order by pr.idkey limit 1) co on true "
            + "left join pessoa pc on pc.pessoa = co.pessoa "
            + "left join tribguiarecolhimento g on g.idkey = cc.iddivida "
            + "left join tribdebito d on d.iddebito = cc.iddebito "
            + "where i.idcalculoloteimpressao = :idLote order by i.ordem";

    // The configured fields of the dívida's type, in their order, answered by the cadastro's
    // dynamic fields and cut to the configured size.
    private static final String CAMPOS_VARIAVEIS = "select i.id as idItem, left(coalesce(ra.resposta, ''), cast(c.tamanho as integer)) as valor "
            + "from tribcalculoloteimpressaoitem i "
            + "join tribcalculocadastro cc on cc.id = i.idcalculocadastro "
            + "join tribguiarecolhimento g on g.idkey = cc.iddivida "
            + "join arquivograficaconfig ac on ac.tipodivida = g.tipodivida "
            + "join arquivograficaconfigcampo c on c.idarquivograficaconfig = ac.id "
            + "left join tribrespostaavulso ra on ra.tribcampo_idkey = c.idcampodinamico and ra.tribcadastrogeral_idkey = cc.idcadastrogeral "
            + "where i.idcalculoloteimpressao = :idLote order by i.id, c.ordem";

    /**
     * Boletos are reached through the carnê recorded on the item's cadastro, so an item without a
     * carnê yields no rows. A COTA_UNICA boleto gets parcela 0; any other takes the lowest parcela
     * among the debit parcel receitas linked to it. The value is principal plus juros, multa and
     * correção, minus desconto, with each null counted as zero: 100 + 2 + null + 1 − 10 gives 93.
     * Rows come ordered by item ordem, then parcela, then due date.
     */
    private static final String BOLETOS = "select i.id as idItemLoteImpressao, b.entidade, b.exerciciobloqueto as exercicio, b.bloqueto, "
            + "b.tipobloqueto as tipoBloqueto, case when b.tipobloqueto = 'COTA_UNICA' then 0 else (select min(r.parcela) "
            + "from tribbloquetodebito bd join tribdebitoparcelareceita r on r.iddebitoparcelareceita = bd.iddebitoparcelareceita "
            + "where bd.entidade = b.entidade and bd.exercicio = b.exerciciobloqueto and bd.bloqueto = b.bloqueto) end as parcela, "
            + "b.datavencimento as dataVencimento, "
            + "coalesce(b.valorprincipal, 0) + coalesce(b.valorjuros, 0) + coalesce(b.valormulta, 0) + coalesce(b.valorcorrecao, 0) "
            + "- coalesce(b.valordesconto, 0) as valor, b.nossonumero as nossoNumero, b.linhadigitavel as linhaDigitavel, "
            + "b.codigobarras as codigoBarras "
            + "from tribcalculoloteimpressaoitem i "
            + "join tribcalculocadastro cc on cc.id = i.idcalculocadastro "
            + "join tribcarnebloqueto cb on cb.entidade = cc.entidadecarne and cb.exercicio = cc.exerciciocarne and cb.carne = cc.numerocarne "
            + "join tribbloqueto b on b.entidade = cb.entidade and b.exerciciobloqueto = cb.exercicio and b.bloqueto = cb.bloqueto "
            + "where i.idcalculoloteimpressao = :idLote order by i.ordem, parcela, b.datavencimento";

    /**
     * Named-parameter template, injected through the constructor, that every query runs on.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    public ArquivoGraficaRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * Items come back in lot ordem. Each one gets a list, which is empty when its dívida type has
     * no printer configuration, because CAMPOS_VARIAVEIS reaches the fields through inner joins.
     */
    public List<ArquivoGraficaItemDTO> loadItens(CalculoLoteImpressao calculoLoteImpressao) {
        MapSqlParameterSource parametros = new MapSqlParameterSource("idLote", calculoLoteImpressao.getId());
        List<ArquivoGraficaItemDTO> itens = jdbcTemplate.query(ITENS, parametros, new RalronexBeanPropertyRowMapper<>(ArquivoGraficaItemDTO.class));
        // The id column is read through Number, so whatever integral type the driver returns still
        // becomes the Long key that matches the DTO. The collector keeps row order, so each list
        // stays in the configured field order.
        Map<Long, List<String>> campos = jdbcTemplate.queryForList(CAMPOS_VARIAVEIS, parametros).stream()
                .collect(Collectors.groupingBy(linha -> ((Number) linha.get("idItem")).longValue(),
                        Collectors.mapping(linha -> (String) linha.get("valor"), Collectors.toList())));
        // An item with no variable-field rows gets an immutable empty list rather than null, so
        // segment Q can still be written for it.
        itens.forEach(item -> item.setCamposVariaveis(Optional.ofNullable(campos.get(item.getIdItemLoteImpressao())).orElse(List.of())));
        return itens;
    }

    /**
     * Boletos for every item of the lot come back in one list; each row's idItemLoteImpressao
     * tells which item it belongs to.
     */
    public List<ArquivoGraficaBoletoDTO> loadBoletos(Long idCalculoLoteImpressao) {
        return jdbcTemplate.query(BOLETOS, new MapSqlParameterSource("idLote", idCalculoLoteImpressao),
                new RalronexBeanPropertyRowMapper<>(ArquivoGraficaBoletoDTO.class));
    }
}
